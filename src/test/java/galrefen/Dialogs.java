package galrefen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: closes each dialog that the program shows, after an optional handler had it,
 * and keeps the message of each message box, so that a test can run the frame unattended.
 */
class Dialogs extends Thread {

	interface Handler {
		/** @return true when the handler closed the dialog itself */
		boolean handle(JDialog dialog) throws Exception;
	}

	final Vector<String> messages = new Vector<String>();
	volatile Handler handler;

	Dialogs() {
		setDaemon(true);
		start();
	}

	public void run() {
		while (true) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					close((JDialog) w);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void close(final JDialog d) {
		JOptionPane pane = find(d);
		if (pane != null)
			messages.add(String.valueOf(pane.getMessage()));
		try {
			if (handler != null && handler.handle(d))
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					d.dispose();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static JOptionPane find(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JOptionPane)
				return (JOptionPane) k;
			if (k instanceof Container) {
				JOptionPane p = find((Container) k);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	/** Runs r on the Swing thread and waits for it. */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}

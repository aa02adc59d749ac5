/*
 * Uploads firmware. A constructor reads the file as ISO-8859-1, which decodes any byte, or takes
 * the text directly. start() picks the port, checks every non-blank line as an S-record, and
 * aborts before sending anything if a record is broken or none are found. It then shows a dialog
 * that cannot be closed and starts a thread running run(). run() holds the subsystem's normal
 * traffic, sends the records one by one, and stops at the first one not answered with 'A'. It
 * releases the hold in finally and reports on the Swing thread.
 */
package galrefen;

import java.awt.BorderLayout;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import gnu.io.SerialPort;

/**
 * Firmware-Upload: prueft alle S-Records einer .trec/.urec-Datei (oder des geladenen Textes),
 * haelt den normalen Verkehr der Verbindung an und sendet die Records einzeln als 'U'-Rahmen
 * (Protokoll siehe CSerialSubsystem); jeder wird mit 'A' (gut) oder 'N' (schlecht) beantwortet.
 */
public class CUpdateHandler implements Runnable {
	/** Wartezeit auf die Antwort zu einem Record in ms */
	static final int TIMEOUT = 3000;

	private SerialPort port;
	private boolean usb;
	private JFrame parent;
	private Vector<String> records = new Vector<String>();
	/**
	 * Source line numbers, kept parallel to records, so an error can name the file line as well as
	 * the record index.
	 */
	private Vector<Integer> lines = new Vector<Integer>();
	private JDialog dialog;
	private JProgressBar bar = new JProgressBar();

	public CUpdateHandler(SerialPort port, File file, JFrame parent) {
		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			message(l.s("The selected Firmware File cannot be read") + ": " + file.getName(), true);
			// An early return leaves dialog unset and starts no thread.
			return;
		}
		start(port, text, parent);
	}

	public CUpdateHandler(SerialPort port, String firmware, JFrame parent) {
		start(port, firmware, parent);
	}

	private void start(SerialPort port_, String text, JFrame parent_) {
		parent = parent_;
		// A null port means the port of the USB subsystem, and also routes hold() to that
		// subsystem.
		usb = port_ == null;
		port = usb ? CUsbSubsystem.getInstance().getPort() : port_;
		if (port == null) {
			message(l.s("Port not Available"), true);
			return;
		}
		// Splits on CRLF, LF or a lone CR.
		String[] textLines = text.split("\r?\n|\r");
		for (int i = 0; i < textLines.length; i++) {
			String r = textLines[i].trim();
			if (r.length() == 0)
				continue;
			if (!checkRecord(r)) {
				message(l.s("Broken firmware record in line") + " " + (i + 1) + ": " + r, true);
				return;
			}
			records.add(r);
			lines.add(i + 1);
		}
		if (records.isEmpty()) {
			message(l.s("No firmware records found"), true);
			return;
		}
		dialog = new JDialog(parent, l.s("Firmware Upload"));
		// The user cannot close the dialog during the upload; only run() disposes it.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		bar.setMaximum(records.size());
		bar.setStringPainted(true);
		dialog.getContentPane().add(new JLabel("  " + l.s("Uploading firmware, please wait ...") + "  "), BorderLayout.NORTH);
		dialog.getContentPane().add(bar, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		// Blocking reads run off the Swing thread, so the progress bar can update.
		new Thread(this, "Firmware Upload").start();
	}

	/**
	 * Prueft einen S-Record: Typ, Hex-Ziffern, Laengenbyte und Pruefsumme; hoechstens 255
	 * Zeichen, damit er in einen 'U'-Rahmen passt.
	 */
	static boolean checkRecord(String r) {
		// Requires 'S', a type digit other than 4, and at least four hex byte pairs. The limit of
		// 255 chars matters because the frame carries the length in one byte.
		if (r.length() > 255 || !r.matches("S[0-35-9]([0-9A-Fa-f]{2}){4,}"))
			return false;
		int sum = 0;
		for (int i = 2; i < r.length(); i += 2)
			sum += Integer.parseInt(r.substring(i, i + 2), 16);
		// The count byte must equal the number of bytes after it, and all bytes summed with the
		// checksum must end in 0xff. Example: S9030000FC has count 03 = (10−4)/2, and 03+00+00+FC
		// = FF.
		return Integer.parseInt(r.substring(2, 4), 16) == (r.length() - 4) / 2 && (sum & 0xff) == 0xff;
	}

	public void run() {
		String result = null;
		// The hold comes before the streams are used, so normal traffic does not consume the
		// answers.
		hold(true);
		try {
			InputStream in = port.getInputStream();
			OutputStream out = port.getOutputStream();
			// Drops stale input before the first frame.
			while (in.available() > 0)
				in.read();
			for (int i = 0; i < records.size() && result == null; i++) {
				byte[] b = records.get(i).getBytes(StandardCharsets.US_ASCII);
				// Frame layout: 0xA5, 'U', length, record, checksum. The checksum is the low byte
				// of the sum of every byte between the start byte and itself.
				byte[] f = new byte[b.length + 4];
				f[0] = (byte) 0xA5;
				f[1] = 'U';
				f[2] = (byte) b.length;
				System.arraycopy(b, 0, f, 3, b.length);
				int sum = 0;
				for (int k = 1; k < f.length - 1; k++)
					sum += f[k] & 0xff;
				f[f.length - 1] = (byte) sum;
				out.write(f);
				out.flush();
				int answer = answer(in);
				// answer() returns 0 on timeout, reported as no answer.
				if (answer != 'A')
					result = l.s("Firmware upload failed at record") + " " + (i + 1) + " (" + l.s("line") + " " + lines.get(i) + "): "
							+ (answer == 'N' ? l.s("the device refused it") : l.s("no answer from the device"));
				final int done = i + 1;
				// Swing components are touched only on the Swing thread; done is a final copy for
				// the lambda.
				SwingUtilities.invokeLater(() -> bar.setValue(done));
			}
		} catch (Exception e) {
			result = l.s("Firmware upload failed") + ": " + e;
		} finally {
			// The hold is released on success, refusal or exception alike.
			hold(false);
		}
		final String r = result;
		SwingUtilities.invokeLater(() -> {
			dialog.dispose();
			message(r == null ? l.s("Firmware upload finished") + ": " + records.size() + " " + l.s("records sent") : r, r != null);
		});
	}

	/** Liest Rahmen bis zu einem gueltigen 'A' oder 'N'; liefert dessen Kommando, 0 bei Timeout. */
	private int answer(InputStream in) throws Exception {
		// An answer frame is 7 bytes: 0xA5, command, four bytes, and a checksum over bytes 1 to 5.
		byte[] f = new byte[7];
		int n = 0;
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			if (in.available() == 0) {
				// Polls with short sleeps so the deadline is still checked while no data arrives.
				Thread.sleep(2);
				continue;
			}
			int c = in.read();
			if (c < 0)
				continue;
			// Bytes are skipped until a 0xA5 can start a frame.
			if (n == 0 && c != 0xA5)
				continue;
			f[n++] = (byte) c;
			if (n == 7) {
				// A full frame with a bad checksum or another command is dropped, and the search
				// restarts.
				n = 0;
				int sum = 0;
				for (int k = 1; k < 6; k++)
					sum += f[k] & 0xff;
				if ((sum & 0xff) == (f[6] & 0xff) && (f[1] == 'A' || f[1] == 'N'))
					return f[1];
			}
		}
		return 0;
	}

	private void hold(boolean hold) {
		if (usb)
			CUsbSubsystem.getInstance().holdTraffic(hold);
		else
			CSerialSubsystem.getInstance().holdTraffic(hold);
	}

	private void message(String text, boolean error) {
		JOptionPane.showMessageDialog(parent, text, l.s(error ? "Error" : "Firmware Upload"), error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}
}

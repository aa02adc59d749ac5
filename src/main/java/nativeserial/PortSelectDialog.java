package nativeserial;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Wahl der seriellen Schnittstelle unter den Ports, die gnu.io kennt. Der gewaehlte Name wird
 * fuer den naechsten Start in einer Datei des aktuellen Verzeichnisses gemerkt und den
 * Beobachtern als ActionEvent gemeldet, dessen Kommando der Name ist.
 */
public class PortSelectDialog extends JDialog {
	public static final String PORT_FILE = "port.txt";

	/** A port that this program holds open drops out of gnu.io's list: all ports seen stay. */
	private static Vector<String> known = new Vector<String>();

	private Vector<ActionListener> listeners = new Vector<ActionListener>();
	private String file;
	JList<String> ListPorts = new JList<String>();
	JButton ButtonOk = new JButton("OK");
	JButton ButtonCancel = new JButton("Cancel");

	public PortSelectDialog() {
		this(null, PORT_FILE, "");
	}

	/**
	 * @param file wo die Wahl gemerkt wird
	 * @param filter nur Ports, deren Name das enthaelt
	 */
	protected PortSelectDialog(Frame owner, String file, String filter) {
		super(owner, "Select Port", true);
		this.file = file;
		Vector<String> names = new Vector<String>();
		for (String p : ports())
			if (p.contains(filter))
				names.add(p);
		ListPorts.setListData(names);
		ListPorts.setSelectedValue(savedPort(file), true);
		JScrollPane scroll = new JScrollPane(ListPorts);
		scroll.setPreferredSize(new Dimension(300, 120));
		JPanel buttons = new JPanel();
		buttons.add(ButtonOk);
		buttons.add(ButtonCancel);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		ButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
		ButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	void choose() {
		String name = ListPorts.getSelectedValue();
		if (name == null)
			return;
		try {
			Files.writeString(Path.of(file), name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		dispose();
		for (ActionListener l : listeners)
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
	}

	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return die Namen aller seriellen Ports, die gnu.io kennt oder kannte
	 */
	public static synchronized Vector<String> ports() {
		Enumeration<CommPortIdentifier> e = CommPortIdentifier.getPortIdentifiers();
		while (e.hasMoreElements()) {
			CommPortIdentifier c = e.nextElement();
			if (c.getPortType() == CommPortIdentifier.PORT_SERIAL && !known.contains(c.getName()))
				known.add(c.getName());
		}
		return new Vector<String>(known);
	}

	/**
	 * @return der in file gemerkte Port, "" ohne
	 */
	public static String savedPort(String file) {
		try {
			return Files.readString(Path.of(file)).trim();
		} catch (IOException e) {
			return "";
		}
	}
}

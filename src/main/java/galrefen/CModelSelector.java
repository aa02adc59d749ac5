package galrefen;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Auswahl der Modell-Voreinstellungen (home/presets/*.vbr). Die gewaehlte wird ueber load_file
 * geladen, nicht ueber load_file_all: ein Preset ist eine Datei wie jede andere und muss die
 * Versionsregeln bestehen (unter config_40 waeren die 5.0-Registernummern falsch), und der
 * Nutzer waehlt die Arten. load_file_all ist fuer die Startdatei, nach deren Version der
 * Konstruktor des Hauptfensters die Konfiguration schon gewaehlt hat.
 */
public class CModelSelector extends JDialog {

	private CMainFrame frame;
	private Vector files = new Vector();
	JList list;

	public CModelSelector(JFrame parent) {
		super(parent, l.s("Model Presets"), true);
		frame = (CMainFrame) parent;
		Vector names = new Vector();
		File[] all = new File(CMainClass.home_path, "presets").listFiles();
		if (all != null) {
			Arrays.sort(all);
			for (int i = 0; i < all.length; i++)
				if (all[i].getName().toLowerCase().endsWith(".vbr")) {
					files.add(all[i]);
					names.add(all[i].getName().substring(0, all[i].getName().length() - 4));
				}
		}
		list = new JList(names);
		list.setVisibleRowCount(8);
		list.setFixedCellWidth(220);
		list.setSelectedIndex(0);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					load();
			}
		});
		JButton ok = new JButton(l.s("Load"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		JButton cancel = new JButton(l.s("Cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	void load() {
		int i = list.getSelectedIndex();
		if (i < 0)
			return;
		dispose();
		frame.load_file(((File) files.get(i)).getPath());
	}
}

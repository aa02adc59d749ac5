/*
 * Non-modal dialog that shows the program version and the configuration version, taken from the
 * main window's sFileVersion and sConfigVersion; OK closes it.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Info: Programmversion und Version der Konfiguration
 */
public class CMainFrame_Infodialog extends JDialog {

	public CMainFrame_Infodialog(JFrame parent) {
		super(parent, l.s("Info"));
		// The parent must be the CMainFrame, because any other JFrame fails this cast.
		CMainFrame frame = (CMainFrame) parent;
		JPanel text = new JPanel(new GridLayout(0, 1, 4, 4));
		// Adds 12 px of empty space above and below the two labels and 16 px on the left and
		// right.
		text.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		text.add(new JLabel(l.s("Program Version") + ": " + frame.sFileVersion));
		text.add(new JLabel(l.s("Config Version") + ": " + frame.sConfigVersion));
		JButton ok = new JButton(l.s("OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
}

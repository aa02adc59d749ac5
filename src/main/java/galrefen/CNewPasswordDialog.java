/*
 * Modal dialog for a new edit-mode password, typed twice. When both entries match, it writes the
 * text into the Value attribute of the given PASSWORD element. Otherwise it shows an error and
 * leaves the element unchanged.
 */
package galrefen;

import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import net.n3.nanoxml.IXMLElement;

/**
 * Neues Passwort fuer den Editmodus, zweimal einzugeben; stimmen beide nicht ueberein, wird es mit
 * einer Meldung abgewiesen. Das Frame speichert es mit der Konfiguration.
 */
public class CNewPasswordDialog extends JDialog {

	IXMLElement password;
	JPasswordField field1 = new JPasswordField(15);
	JPasswordField field2 = new JPasswordField(15);
	JButton ok = new JButton(l.s("OK"));

	public CNewPasswordDialog(JFrame parent, IXMLElement password) {
		super(parent, l.s("Change password"), true);
		this.password = password;
		getContentPane().setLayout(new GridLayout(3, 2, 5, 5));
		getContentPane().add(new JLabel(l.s("New password")));
		getContentPane().add(field1);
		getContentPane().add(new JLabel(l.s("Repeat")));
		getContentPane().add(field2);
		getContentPane().add(new JLabel());
		getContentPane().add(ok);
		getRootPane().setDefaultButton(ok);
		// The dialog closes on OK in both cases, so after a mismatch the user must open it again.
		// Arrays.equals compares the two char arrays one character at a time, so the entries must
		// match exactly, including case.
		ok.addActionListener(e -> {
			dispose();
			if (Arrays.equals(field1.getPassword(), field2.getPassword()))
				password.setAttribute("Value", new String(field1.getPassword()));
			else
				JOptionPane.showMessageDialog(parent, l.s("The passwords do not match"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
		});
	}
}

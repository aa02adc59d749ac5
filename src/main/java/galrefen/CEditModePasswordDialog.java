/*
 * Asks for the edit-mode password and compares it with the Value attribute of the given PASSWORD
 * element. The dialog is modal; once it closes, the caller reads isResult, which is true only if
 * the typed text matched.
 */
package galrefen;

import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.n3.nanoxml.IXMLElement;

/**
 * Fragt das Passwort fuer den Editmodus (Attribut Value des PASSWORD-Elements). Ein falsches wird
 * mit einer Meldung abgewiesen.
 */
public class CEditModePasswordDialog extends JDialog {

	IXMLElement password;
	JPasswordField field = new JPasswordField(15);
	JButton ok = new JButton(l.s("OK"));
	/**
	 * Stays false if the dialog is closed without check running, for example by the window's close
	 * button.
	 */
	boolean result = false;

	public CEditModePasswordDialog(IXMLElement password) {
		super((Frame) null, l.s("Edit Mode"), true);
		this.password = password;
		JPanel p = new JPanel();
		p.add(new JLabel(l.s("Password")));
		p.add(field);
		p.add(ok);
		// Pressing Enter in the field and clicking OK both run the same check.
		ActionListener check = e -> check();
		field.addActionListener(check);
		ok.addActionListener(check);
		getContentPane().add(p);
		pack();
	}

	void check() {
		result = new String(field.getPassword()).equals(password.getAttribute("Value", ""));
		// The dialog closes on every check, right or wrong, so after a wrong password the user
		// must open it again.
		dispose();
		if (!result)
			JOptionPane.showMessageDialog(null, l.s("Wrong password"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
	}

	public boolean isResult() {
		return result;
	}
}

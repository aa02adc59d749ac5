package galrefen;

import javax.swing.JDialog;
import javax.swing.JFrame;
import net.n3.nanoxml.IXMLElement;

/**
 * Skeleton until issue 4 "Edit mode and the simple widgets" fills it.
 */
public class CNewPasswordDialog extends JDialog {
	public CNewPasswordDialog(JFrame parent, IXMLElement password) {
	}
}

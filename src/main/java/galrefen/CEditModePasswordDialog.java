package galrefen;

import javax.swing.JDialog;
import net.n3.nanoxml.IXMLElement;

/**
 * Skeleton until issue 4 "Edit mode and the simple widgets" fills it.
 */
public class CEditModePasswordDialog extends JDialog {
	public CEditModePasswordDialog(IXMLElement password) {
	}

	public boolean isResult() {
		return false;
	}
}

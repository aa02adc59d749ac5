package galrefen;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Skeleton until issue 4 "Edit mode and the simple widgets" fills it.
 */
public class CUiObjectEinstellungenDialog extends JDialog {
	public CUiObjectEinstellungenDialog(JFrame parent, UiObject object) {
	}
}

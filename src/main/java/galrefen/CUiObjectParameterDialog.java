package galrefen;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Skeleton until issue 4 "Edit mode and the simple widgets" fills it.
 */
public class CUiObjectParameterDialog extends JDialog {
	public CUiObjectParameterDialog(JFrame parent, CUiObjectParameter parameter) {
	}
}

package galrefen;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Skeleton until issue 6 "Parameter files, presets, plugins and the settings dialogs" fills it.
 */
public class CLoadTypeDialog extends JDialog {
	public CLoadTypeDialog(JFrame parent) {
	}

	public boolean isErgebnis() {
		return false;
	}
}

package galrefen;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Skeleton until issue 6 "Parameter files, presets, plugins and the settings dialogs" fills it.
 */
public class CParameterListDialog extends JDialog {
	public CParameterListDialog(JFrame parent) {
	}
}

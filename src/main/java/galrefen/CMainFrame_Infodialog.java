package galrefen;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Skeleton until issue 6 "Parameter files, presets, plugins and the settings dialogs" fills it.
 */
public class CMainFrame_Infodialog extends JDialog {
	public CMainFrame_Infodialog(JFrame parent) {
	}
}

package galrefen;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Skeleton until issue 6 "Parameter files, presets, plugins and the settings dialogs" fills it.
 */
public class CMainFramePanelList extends JDialog {
	public CMainFramePanelList(JFrame parent, JTabbedPane tabs) {
	}
}

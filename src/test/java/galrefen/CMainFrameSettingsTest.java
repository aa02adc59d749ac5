/*
 * Edits the tabs and the parameter list through the two settings dialogs, saves the configuration
 * to new paths and builds a second frame from it, then reads the About dialog's labels. Each edit
 * is scripted in a once handler that runs on the Swing thread and disposes the dialog afterwards.
 * Switching config_path and config_path_crypt before the save makes the saved files the input of
 * the second CMainFrame.
 */
package galrefen;

import static galrefen.CParameterFileTest.click;
import static galrefen.CParameterFileTest.once;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Settings > Panel Settings and Parameter Settings change the tabs and the parameter table,
 * Save Configuration keeps them; Info shows the versions.
 */
public class CMainFrameSettingsTest {

	/**
	 * Joins the text of every JLabel, each followed by ";", depth-first; a JLabel's own children
	 * are not searched.
	 */
	static String labels(Container c) {
		String s = "";
		for (Component k : c.getComponents())
			s += (k instanceof JLabel) ? ((JLabel) k).getText() + ";" : (k instanceof Container) ? labels((Container) k) : "";
		return s;
	}

	@Test
	public void panelAndParameterSettingsChangeTheConfigurationThatIsSaved() throws Exception {
		Dialogs dialogs = new Dialogs();
		CMainClass.main(new String[0]);
		CMainFrame f = CMainClass.frame;
		// Traced from Main, Expert and two more tabs: Add makes five, Down on index 0 gives
		// Expert, Main, …, then index 2 is removed and the new index 2 is renamed, leaving Expert,
		// Main, Logs and one more.
		dialogs.handler = once(d -> {
			CMainFramePanelList p = (CMainFramePanelList) d;
			p.name.setText("Plots2");
			click(p, "Add");
			p.list.setSelectedIndex(0);
			click(p, "Down");
			p.list.setSelectedIndex(2);
			click(p, "Remove");
			p.list.setSelectedIndex(2);
			p.name.setText("Logs");
			click(p, "Rename");
			click(p, "Close");
		});
		Dialogs.edt(() -> f.MenuItemPanelSettings_actionPerformed(null));
		assertEquals(4, f.TabbedPaneMain.getTabCount());
		assertEquals("Expert", f.TabbedPaneMain.getTitleAt(0));
		assertEquals("Logs", f.TabbedPaneMain.getTitleAt(2));

		dialogs.handler = once(d -> {
			CParameterListDialog p = (CParameterListDialog) d;
			click(p, "Add");
			// The added parameter is the last row; columns 1 to 3 take its name, type and load
			// flag, and removing row 1 is expected to drop parameter 2.
			int row = CParameter.allParameter.size() - 1;
			p.model.setValueAt("Rotor Speed", row, 1);
			p.model.setValueAt(CParameterType.getType(1), row, 2);
			p.model.setValueAt(Boolean.FALSE, row, 3);
			p.table.setRowSelectionInterval(1, 1);
			click(p, "Remove");
			click(p, "Close");
		});
		Dialogs.edt(() -> f.MenuItemParameterSettings_actionPerformed(null));
		assertNull(CParameter.getParameterFromId(2));

		CMainClass.config_path = "saved.xml";
		CMainClass.config_path_crypt = "saved.sec";
		Dialogs.edt(() -> f.ButtonSaveConfig_actionPerformed(null));
		// Cleared so that the new frame's parameters come only from the saved configuration, where
		// the added one has id 1000.
		CParameter.allParameter.clear();
		CMainFrame g = new CMainFrame();
		assertEquals("Main", g.TabbedPaneMain.getTitleAt(1));
		assertEquals("Logs", g.TabbedPaneMain.getTitleAt(2));
		CParameter p = CParameter.getParameterFromId(1000);
		assertEquals("Rotor Speed", p.name);
		assertEquals(1, p.getType());
		assertFalse(p.setOnLoad);
		assertNull(CParameter.getParameterFromId(2));

		Vector<String> info = new Vector<String>();
		// "&& false" makes the handler return false after recording the labels.
		dialogs.handler = d -> info.add(labels(d)) && false;
		Dialogs.edt(() -> g.jMenuHelpAbout_actionPerformed(null));
		assertEquals("[Program Version: 5.0;Config Version: 5.0;]", info.toString());
	}
}

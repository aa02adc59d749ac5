/*
 * Starts the program once for both tests with -presets and -notabs and a plugins/logger.sec file
 * present, then checks the presets dialog, the triggers 996 and 997, and the plugin's tab and menu
 * entry. start writes a plain XML panel, rewrites it encrypted in place before main, and deletes
 * the file and folder in finally even if main throws.
 */
package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JMenu;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Started with -presets -notabs and a plugin in plugins/: the presets dialog from the button,
 * 996 and 997=10101, the plugin's tab and menu entry, the hidden tab strip.
 */
public class CMainFramePresetsPluginTest {

	static Dialogs dialogs = new Dialogs();
	static CMainFrame f;

	@BeforeClass
	public static void start() throws Exception {
		File dir = new File("plugins");
		dir.mkdir();
		File sec = new File(dir, "logger.sec");
		Files.write(sec.toPath(), "<ROOT><UI_OBJECT Type=\"Panel\" Name=\"Logger\"/></ROOT>".getBytes());
		// loadXML reads the plain text before saveXMLcrypt overwrites the same file with the
		// encrypted form.
		CXMLHelper.saveXMLcrypt(sec, CXMLHelper.loadXML(sec));
		try {
			CMainClass.main(new String[] {"-presets", "-notabs"});
		} finally {
			sec.delete();
			dir.delete();
		}
		f = CMainClass.frame;
	}

	@Test
	public void presetButtonAnd996And997OpenThePresetsAndChoosingOneAppliesIt() throws Exception {
		assertTrue(f.ButtonSelectModel.isShowing());
		dialogs.handler = CParameterFileTest.answer(null, "Load", "OK");
		Dialogs.edt(() -> f.ButtonSelectModel.doClick());
		// 65 and 12 come from the preset chosen by clicking Load and then OK.
		assertEquals(65, CParameter.getParameterFromId(1).value);
		assertEquals(12, CParameter.getParameterFromId(3).value);

		Vector<String> shown = new Vector<String>();
		// add always returns true, so "&& false" makes the handler record the dialog's class name
		// and return false.
		dialogs.handler = d -> shown.add(d.getClass().getSimpleName()) && false;
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 996, 1)));
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 997, 10101)));
		// Each of the two adjustments opens one model selector.
		assertEquals("[CModelSelector, CModelSelector]", shown.toString());
	}

	@Test
	public void pluginAddsItsTabAndAMenuEntryAndNoTabsHidesTheStrip() throws Exception {
		// Four configured tabs plus the plugin's makes five, with Logger last at index 4.
		assertEquals(5, f.TabbedPaneMain.getTabCount());
		assertEquals("Logger", f.TabbedPaneMain.getTitleAt(4));
		JMenu plugins = f.jMenuBar.getMenu(f.jMenuBar.getMenuCount() - 1);
		assertEquals("Plugins", plugins.getText());
		assertEquals("Logger", plugins.getItem(2).getText());
		// Item 2 selects the plugin tab and item 0 selects the first tab.
		Dialogs.edt(() -> plugins.getItem(2).doClick());
		assertEquals(4, f.TabbedPaneMain.getSelectedIndex());
		Dialogs.edt(() -> plugins.getItem(0).doClick());
		assertEquals(0, f.TabbedPaneMain.getSelectedIndex());
		// no tab strip: the page fills the tab pane but for its border
		assertTrue(f.TabbedPaneMain.getHeight() - f.TabbedPaneMain.getComponentAt(0).getHeight() < 8);
	}
}

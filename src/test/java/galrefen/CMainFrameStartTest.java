/*
 * Starts the program with the default paths and checks the window size, the tab list and the
 * Expert page. It then drives parameters 20 and 997 on the Swing thread and reads back the page
 * visibility and the selected tab.
 */
package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JScrollPane;

import org.junit.Test;

/**
 * The start: the frame from home/config.xml, its tabs, the parameter-bound tab and the page
 * trigger 997.
 */
public class CMainFrameStartTest {

	/**
	 * Every tab is expected to be a JScrollPane whose viewport's first child is the page; any
	 * other tab component would fail the cast.
	 */
	static Component panel(CMainFrame f, int tab) {
		return ((JScrollPane) f.TabbedPaneMain.getComponentAt(tab)).getViewport().getComponent(0);
	}

	@Test
	public void startOpensTheConfiguredWindowAndItsTabsFollowTheirParameters() throws Exception {
		Dialogs dialogs = new Dialogs();
		CMainClass.main(new String[0]);
		final CMainFrame f = CMainClass.frame;
		assertTrue(f.isShowing());
		assertTrue(dialogs.messages.isEmpty());
		assertEquals(900, f.getWidth());
		assertEquals(650, f.getHeight());
		assertEquals(4, f.TabbedPaneMain.getTabCount());
		assertEquals("Expert", f.TabbedPaneMain.getTitleAt(1));
		assertTrue(panel(f, 1) instanceof CUiObjectPanel);

		// the Expert tab is bound to parameter 20
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 20, 0)));
		// Value 0 hides the page and disables its tab, and value 1 restores both.
		assertFalse(panel(f, 1).isVisible());
		assertFalse(f.TabbedPaneMain.isEnabledAt(1));
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 20, 1)));
		assertTrue(panel(f, 1).isVisible());
		assertTrue(f.TabbedPaneMain.isEnabledAt(1));

		// 997: a tab index, 101 back, 100 forward; an index out of range changes nothing
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 997, 2)));
		assertEquals(2, f.TabbedPaneMain.getSelectedIndex());
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 997, 101)));
		assertEquals(1, f.TabbedPaneMain.getSelectedIndex());
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 997, 100)));
		assertEquals(2, f.TabbedPaneMain.getSelectedIndex());
		// With four tabs, 7 is no valid index, so the selection stays at 2.
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 997, 7)));
		assertEquals(2, f.TabbedPaneMain.getSelectedIndex());
	}
}

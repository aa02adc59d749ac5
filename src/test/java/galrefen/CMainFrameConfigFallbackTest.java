/*
 * Checks where CMainFrame takes its configuration from. First it encrypts config.xml to test.sec
 * and points config_path at a truncated file, expecting the normal window with no message. Then it
 * points both paths at absent files and expects main to still show the frame with exactly one
 * message.
 */
package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A missing or broken config.xml falls back to config.sec; with neither the window opens with
 * a warning.
 */
public class CMainFrameConfigFallbackTest {

	@Test
	public void brokenConfigFallsBackToTheEncryptedOneAndWithNeitherTheWindowStillOpens() throws Exception {
		Dialogs dialogs = new Dialogs();
		// test.sec has config.xml's content, so the expected tabs and width match a normal start.
		CXMLHelper.saveXMLcrypt(new File("test.sec"), CXMLHelper.loadXML(new File("config.xml")));
		Files.write(new File("broken.xml").toPath(), "<ROOT><UI_OBJECT".getBytes());
		CMainClass.config_path = "broken.xml";
		CMainClass.config_path_crypt = "test.sec";
		CMainFrame f = new CMainFrame();
		assertEquals(4, f.TabbedPaneMain.getTabCount());
		assertEquals("Expert", f.TabbedPaneMain.getTitleAt(1));
		assertEquals(900, f.getWidth());
		assertTrue(dialogs.messages.isEmpty());
		f.dispose();

		CMainClass.config_path = "missing.xml";
		CMainClass.config_path_crypt = "missing.sec";
		CMainClass.main(new String[0]);
		assertTrue(CMainClass.frame.isShowing());
		assertEquals("Main", CMainClass.frame.TabbedPaneMain.getTitleAt(0));
		assertEquals("[Configuration unreadable]", dialogs.messages.toString());
	}
}

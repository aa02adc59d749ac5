/*
 * Starts the program on its shipped config and drives edit mode through Alt+E. answer() installs a
 * Dialogs handler that fills the next dialog of a given type. altE and newPassword fire the
 * matching action on the Swing thread, so the handler answers the modal dialog that the action
 * opens. Dialogs records every message shown, and the assertions count these.
 */
package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Alt+E asks the password of the config; the right one shows the Settings menu and the Save
 * Configuration button; Settings > Change password refuses a mismatch.
 */
public class CEditModePasswordDialogTest {

	/** fill answers each new dialog of the type on the Swing thread; the others are closed */
	static <T extends JDialog> void answer(Dialogs dialogs, Class<T> type, Consumer<T> fill) {
		// Remembers the last dialog passed to the handler, so the same dialog handed over again in
		// a row is not filled twice.
		final JDialog[] last = { null };
		dialogs.handler = d -> {
			if (type.isInstance(d) && d != last[0])
				SwingUtilities.invokeLater(() -> fill.accept(type.cast(d)));
			last[0] = d;
			return type.isInstance(d);
		};
	}

	static void altE(Dialogs dialogs, CMainFrame f, String pw) throws Exception {
		answer(dialogs, CEditModePasswordDialog.class, d -> {
			d.field.setText(pw);
			d.ok.doClick();
		});
		// Fetches the action bound to Alt+E from the menu bar and fires it with a null event, as
		// the key would.
		Dialogs.edt(() -> f.jMenuBar.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_MASK)).actionPerformed(null));
	}

	static String newPassword(Dialogs dialogs, CMainFrame f, String pw1, String pw2) throws Exception {
		answer(dialogs, CNewPasswordDialog.class, d -> {
			d.field1.setText(pw1);
			d.field2.setText(pw2);
			d.ok.doClick();
		});
		Dialogs.edt(() -> f.MenuItemChangePassword_actionPerformed(null));
		// Reads the password back from the config XML, so a refused change still returns the old
		// one.
		return f.getXML(false).getFirstChildNamed("PASSWORD").getAttribute("Value", "");
	}

	@Test
	public void altEAsksThePasswordAndOnlyTheRightOneOpensEditMode() throws Exception {
		Dialogs dialogs = new Dialogs();
		CMainClass.main(new String[0]);
		CMainFrame f = CMainClass.frame;
		CUiObjectPanel main = (CUiObjectPanel) CMainFrameStartTest.panel(f, 0);
		// "Heli" against "heli" shows the check is case-sensitive.
		altE(dialogs, f, "Heli");
		assertEquals("[Wrong password]", dialogs.messages.toString());
		assertFalse(f.ButtonSaveConfig.isVisible());
		// Widgets are enabled in run mode and disabled in edit mode, as checked after the right
		// password.
		assertTrue(main.getComponent(0).isEnabled());

		altE(dialogs, f, "heli");
		assertTrue(f.ButtonSaveConfig.isVisible());
		assertEquals("Settings", f.jMenuBar.getMenu(2).getText());
		assertTrue(f.jMenuBar.getMenu(2).isVisible());
		assertFalse(main.getComponent(0).isEnabled());

		assertEquals("heli", newPassword(dialogs, f, "rotor", "rotr"));
		assertEquals("The passwords do not match", dialogs.messages.lastElement());
		assertEquals("rotor", newPassword(dialogs, f, "rotor", "rotor"));
		// Two messages: the wrong password and the mismatch; the accepted change adds none.
		assertEquals(2, dialogs.messages.size());

		// once entered, Alt+E toggles without asking
		altE(dialogs, f, "");
		assertFalse(f.ButtonSaveConfig.isVisible());
		assertTrue(main.getComponent(0).isEnabled());
	}
}

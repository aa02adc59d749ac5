/*
 * One frame is started and put into edit mode once in @BeforeClass. All tests share it and its
 * Main panel p, so widgets added, moved or cut by one test remain for the others. The helpers
 * dispatch mouse events on the Swing thread or call the panel's drag handler directly, and popup()
 * clicks a named item, searching submenus too.
 */
package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.Test;

import net.n3.nanoxml.IXMLElement;

/**
 * The edit jobs on the Main tab of the shipped config, through the panel's popup menu.
 */
public class CEditPanelTest {

	static Dialogs dialogs = new Dialogs();
	static CMainFrame f;
	static CUiObjectPanel p;

	@BeforeClass
	public static void start() throws Exception {
		CMainClass.main(new String[0]);
		f = CMainClass.frame;
		p = (CUiObjectPanel) CMainFrameStartTest.panel(f, 0);
		CEditModePasswordDialogTest.altE(dialogs, f, "heli");
	}

	static <T> T widget(Container c, Class<T> type) {
		for (Component k : c.getComponents())
			if (k.getClass() == type)
				return type.cast(k);
		return null;
	}

	static Component last() {
		return p.getComponent(p.getComponentCount() - 1);
	}

	static void press(Component c, int x, int y, int button) throws Exception {
		int mask = (button == 1) ? InputEvent.BUTTON1_MASK : InputEvent.BUTTON3_MASK;
		// The popup-trigger flag is set only for button 3, so a right press opens the panel's
		// popup.
		Dialogs.edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, button == 3, button)));
	}

	static void drag(int x, int y) throws Exception {
		// Drag coordinates are in panel space, not widget space.
		Dialogs.edt(() -> p.panel_mouseDragged(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, x, y, 0, false)));
	}

	/** right-click at x, y of c (the panel or a part of a widget) and click the popup's item */
	static void popup(Component c, int x, int y, String text) throws Exception {
		press(c, x, y, 3);
		Dialogs.edt(() -> {
			// The popup opened by the press is the first element of the selected menu path;
			// clearing the path closes it before the item is clicked.
			JPopupMenu pm = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			MenuSelectionManager.defaultManager().clearSelectedPath();
			item(pm.getComponents(), text).doClick();
		});
	}

	static JMenuItem item(Component[] items, String text) {
		JMenuItem i = null;
		for (Component k : items)
			if (i == null)
				i = (k instanceof JMenu) ? item(((JMenu) k).getMenuComponents(), text) : (k instanceof JMenuItem && ((JMenuItem) k).getText().equals(text)) ? (JMenuItem) k : null;
		return i;
	}

	@Test
	public void newItemsPutTheirWidgetAtTheClickAndDragMovesAndResizesOnTheGrid() throws Exception {
		String[] items = { "Slider", "Button", "Checkbox", "Gauge", "Label", "Bar", "Line", "Text", "Text ML", "Combo", "Angle", "Image Switch Field" };
		String[] types = { "Slider", "Button", "Check", "Gauge", "Label", "Bar", "Line", "Field", "MultilineField", "Combo", "Winkel", "SwitchImage" };
		for (int i = 0; i < items.length; i++) {
			// Widget i is created at x = 15+70·i; the last, i = 11, lands at 785, y 480.
			popup(p, 15 + 70 * i, 480, items[i]);
			assertEquals("CUiObject" + types[i], last().getClass().getSimpleName());
			// New widgets land exactly on the click point.
			assertEquals(new Point(15 + 70 * i, 480), last().getLocation());
			assertFalse(last().isEnabled());
		}

		// the press reaches the gauge, which hands it to the panel; the drag snaps to 5 pixels
		CUiObjectGauge g = widget(p, CUiObjectGauge.class);
		assertEquals(new Rectangle(500, 10, 120, 80), g.getBounds());
		press(g, 53, 22, 1);
		drag(603, 148);
		// Press at (53, 22) is panel point (553, 32). Dragging to (603, 148) moves by (50, 116),
		// giving (550, 126), which snaps to (550, 125).
		assertEquals(new Rectangle(550, 125, 120, 80), g.getBounds());
		assertTrue(g.selected);
		// the handle at the lower right corner resizes
		press(g, 112, 77, 1);
		drag(713, 247);
		// The corner (662, 202) moves by (51, 45), giving 171×125, snapped to 170×125.
		assertEquals(new Rectangle(550, 125, 170, 125), g.getBounds());
	}

	@Test
	public void copyThenPasteGivesAnEqualObjectAndCutRemovesIt() throws Exception {
		CUiObjectMultilineField m = widget(p, CUiObjectMultilineField.class);
		int n = p.getComponentCount();
		popup(p, m.getX() + 10, m.getY() + 10, "Copy");
		// Copy leaves clipbrd.xml in the working directory, and Paste reads it.
		assertTrue(new File("clipbrd.xml").isFile());
		popup(p, 400, 400, "Paste");
		CUiObjectMultilineField copy = (CUiObjectMultilineField) last();
		assertEquals(n + 1, p.getComponentCount());
		assertEquals(new Rectangle(400, 400, m.getWidth(), m.getHeight()), copy.getBounds());
		IXMLElement x = copy.getXML();
		// With the position set back, the rest of the copy's XML must match the original exactly.
		x.getFirstChildNamed("POSITION").setAttribute("x", "" + m.getX());
		x.getFirstChildNamed("POSITION").setAttribute("y", "" + m.getY());
		assertTrue(x.equalsXMLElement(m.getXML()));
		assertFalse(copy.isEnabled());

		// a click on its text (a JTextPane) reaches the panel and finds the object too
		popup(copy.pane, 5, 5, "Cut");
		assertEquals(n, p.getComponentCount());
		assertNull(copy.getParent());
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 20, 7)));
		assertEquals(1f, copy.value, 0);
		// After the adjustment, the cut copy keeps 1 while m follows to 7, so the cut object no
		// longer listens.
		assertEquals(7f, m.value, 0);
	}

	@Test
	public void calculationAndSettingsChangeWhatTheObjectShows() throws Exception {
		CUiObjectLabel label = widget(p, CUiObjectLabel.class);
		CEditModePasswordDialogTest.answer(dialogs, CUiObjectParameterDialog.class, d -> {
			d.id.setSelectedItem("3 Collective Pitch");
			d.factor.setText("2");
			// The offset is typed with a decimal comma. 21.5 = 2·10 + 1.5 from the current value
			// 10, and after the adjustment 2·20 + 1.5 = 41.5.
			d.offset.setText("1,5");
			d.ok.doClick();
		});
		popup(label, 5, 5, "Calculation ...");
		assertEquals("Gyro Gain: 21.5", label.getText());
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 3, 20)));
		assertEquals("Gyro Gain: 41.5", label.getText());

		CEditModePasswordDialogTest.answer(dialogs, CUiObjectEinstellungenDialog.class, d -> {
			d.name.setText("Pitch:");
			d.border.setSelectedIndex(1);
			d.opaque.setSelected(true);
			d.ok.doClick();
		});
		popup(label, 5, 5, "Settings ...");
		// Renaming keeps the computed value after the new name.
		assertEquals("Pitch: 41.5", label.getText());
		assertNotNull(label.getBorder());
		assertTrue(label.isOpaque());

		// a button's value to send is a further SETTINGS field
		CUiObjectButton b = widget(p, CUiObjectButton.class);
		CEditModePasswordDialogTest.answer(dialogs, CUiObjectEinstellungenDialog.class, d -> {
			d.settings.get("Value").setText("2");
			d.ok.doClick();
		});
		popup(b, 5, 5, "Settings ...");
		assertEquals(2f, b.value, 0);
		assertEquals(997, b.parameter.getId());
		// None of the dialogs above produced an error message.
		assertTrue(dialogs.messages.isEmpty());
	}

	@Test
	public void saveConfigurationWritesBothFilesAndARestartShowsTheSameLayout() throws Exception {
		// Redirecting both paths keeps the shipped config unchanged.
		CMainClass.config_path = "saved.xml";
		CMainClass.config_path_crypt = "saved.sec";
		Dialogs.edt(() -> f.ButtonSaveConfig.doClick());
		IXMLElement sec = CXMLHelper.loadXMLcrypt(new File("saved.sec"));
		// The encrypted and plain files must hold the same first UI_OBJECT.
		assertTrue(sec.getFirstChildNamed("UI_OBJECT").equalsXMLElement(CXMLHelper.loadXML(new File("saved.xml")).getFirstChildNamed("UI_OBJECT")));

		CMainFrame again = new CMainFrame();
		CUiObjectPanel q = (CUiObjectPanel) CMainFrameStartTest.panel(again, 0);
		assertTrue(p.getComponentCount() >= 12);
		assertEquals(p.getComponentCount(), q.getComponentCount());
		// Each object must match in class and full XML, in the same order.
		for (int i = 0; i < p.getComponentCount(); i++) {
			assertEquals(p.getComponent(i).getClass(), q.getComponent(i).getClass());
			assertTrue(((UiObject) p.getComponent(i)).getXML().equalsXMLElement(((UiObject) q.getComponent(i)).getXML()));
		}
		again.dispose();
	}
}

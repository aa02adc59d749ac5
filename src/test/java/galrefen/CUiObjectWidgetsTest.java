package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * The widgets of the shipped Main tab at run time: each input widget sets its parameter, and
 * every widget shows the parameter's value.
 */
public class CUiObjectWidgetsTest {

	static CUiObjectPanel p;

	static <T> T w(Class<T> type) {
		return CEditPanelTest.widget(p, type);
	}

	static int value(int id) {
		return CParameter.getParameterFromId(id).value;
	}

	static void adjust(int id, int value) throws Exception {
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, id, value)));
	}

	@Test
	public void inputWidgetsSetTheirParameterAndTheDisplaysFollow() throws Exception {
		Dialogs dialogs = new Dialogs();
		CMainClass.main(new String[0]);
		CMainFrame f = CMainClass.frame;
		p = (CUiObjectPanel) CMainFrameStartTest.panel(f, 0);
		CUiObjectField field = w(CUiObjectField.class);

		// parameter 1: slider, field, label, gauge
		Dialogs.edt(() -> w(CUiObjectSlider.class).setValue(80));
		assertEquals(80, value(1));
		assertEquals("80", field.getText());
		assertEquals("Gyro Gain: 80", w(CUiObjectLabel.class).getText());
		assertEquals(80f, w(CUiObjectGauge.class).value, 0);

		// typing shows the hint; Enter sends and hides it; a non-number sends nothing
		Dialogs.edt(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '3')));
		assertTrue(f.glass.isVisible());
		Dialogs.edt(() -> {
			field.setText("33");
			field.postActionEvent();
		});
		assertFalse(f.glass.isVisible());
		assertEquals(33, value(1));
		assertEquals(33, w(CUiObjectSlider.class).getValue());
		Dialogs.edt(() -> {
			field.setText("x");
			field.postActionEvent();
		});
		assertEquals(33, value(1));
		assertEquals("33", field.getText());

		// parameter 2: check, combo, image switch
		Dialogs.edt(() -> w(CUiObjectCheck.class).doClick());
		assertEquals(1, value(2));
		assertEquals(1, w(CUiObjectCombo.class).getSelectedIndex());
		assertEquals(1f, w(CUiObjectSwitchImage.class).value, 0);
		Dialogs.edt(() -> w(CUiObjectCombo.class).setSelectedIndex(0));
		assertEquals(0, value(2));
		assertFalse(w(CUiObjectCheck.class).isSelected());

		// the displays, each with its calculation
		adjust(3, 40);
		adjust(31, 20);
		adjust(30, 100);
		adjust(20, 0);
		assertEquals(40f, w(CUiObjectBar.class).value, 0);
		assertEquals(60f, w(CUiObjectLine.class).value, 0);
		assertEquals(45f, w(CUiObjectWinkel.class).value, 0.001);
		assertTrue(w(CUiObjectMultilineField.class).pane.getText().endsWith("Now: 0"));

		// the button sets 997 = 1: the Expert tab
		adjust(20, 1);
		Dialogs.edt(() -> w(CUiObjectButton.class).doClick());
		assertEquals(1, value(997));
		assertEquals(1, f.TabbedPaneMain.getSelectedIndex());
		assertTrue(dialogs.messages.isEmpty());
	}
}

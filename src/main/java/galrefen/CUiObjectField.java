/*
 * Number entry box bound to one parameter: incoming values are shown rounded to two places, and
 * typing switches it into a waiting state that shows a hint in the main frame and keeps incoming
 * values from overwriting the input. Enter parses and sends the typed number, then shows the last
 * received value again; losing focus while waiting discards the input the same way. The waiting
 * flag is shared by the key, action and focus listeners and by newValue.
 */
package galrefen;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import net.n3.nanoxml.IXMLElement;

/**
 * Zahlenfeld: zeigt den Wert; eine getippte Zahl wird mit Enter gesendet, bis dahin zeigt das
 * Fenster den Hinweis "Hit Enter to Send". Verlaesst der Benutzer das Feld, gilt wieder der Wert.
 */
public class CUiObjectField extends JTextField implements UiObject {

	boolean selected;
	boolean edit_mode;
	boolean waiting;
	/**
	 * Last value received from the parameter; put back into the box after Enter or when focus is
	 * lost.
	 */
	float value;
	Ci18nString i18nName = new Ci18nString();
	CUiObjectParameter parameter = new CUiObjectParameter(this, -1);

	/**
	 * Ein Wert als Text, auf zwei Stellen gerundet, ganze Zahlen ohne Komma
	 */
	static String format(float v) {
		// Rounds to hundredths, e.g. 3.14159 gives 314 / 100 = 3.14, while 2.0 equals its int cast
		// and prints as "2".
		float r = Math.round(v * 100) / 100f;
		return (r == (int) r) ? "" + (int) r : "" + r;
	}

	public CUiObjectField() {
		setText("0");
		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				// Enter also arrives as a typed character; without this check it would set waiting
				// again and reshow the hint after the action listener has just cleared it.
				if (e.getKeyChar() != '\n') {
					waiting = true;
					Point p = getLocationOnScreen();
					CMainFrame.getInstance().showEnterLabel(p.x, p.y, CUiObjectField.this);
				}
			}
		});
		addActionListener(e -> {
			stopWaiting();
			try {
				// A comma is accepted as decimal separator, so "1,5" is sent as 1.5, converted
				// through the parameter's factor and offset.
				parameter.send(Float.parseFloat(getText().trim().replace(',', '.')));
			} catch (NumberFormatException ex) {
				System.out.println("not a number: " + getText());
			}
			// Replaces the typed text with the last received value, also after a parse error.
			setText(format(value));
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Restores only when input is pending, so a plain focus change leaves the text
				// alone.
				if (waiting) {
					stopWaiting();
					setText(format(value));
				}
			}
		});
	}

	void stopWaiting() {
		waiting = false;
		CMainFrame.getInstance().hideEnterLabel(this);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public void setEditMode(boolean edit_mode) {
		this.edit_mode = edit_mode;
		CEditPanel.setObjectEditMode(this, this, edit_mode);
	}

	public IXMLElement getXML() {
		IXMLElement x = CEditPanel.objectXML(this, "Field", i18nName);
		x.addChild(parameter.getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		i18nName = CEditPanel.readObjectXML(this, xml);
		parameter = CEditPanel.readParameter(this, xml, 0, parameter);
		// Shows the bound parameter's current value right after loading.
		parameter.setInitialValue();
	}

	public void newValue(float value) {
		this.value = value;
		// While the user is typing, the value is stored but not shown, so the input is kept.
		if (!waiting)
			setText(format(value));
	}

	public void paint(Graphics g) {
		super.paint(g);
		CEditPanel.paintEditFrame(g, this, edit_mode, selected);
	}

	public void callParameterEditor() {
		CEditPanel.callParameterEditor(this, parameter);
	}

	public void callUiEditor() {
		CEditPanel.callUiEditor(this);
	}

	public void willDeleteObject() {
		parameter.unregisterListeners();
	}

	public Ci18nString getI18nName() {
		return i18nName;
	}

	public void setI18nName(Ci18nString name) {
		i18nName = name;
	}
}

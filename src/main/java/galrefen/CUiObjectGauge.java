/*
 * Needle instrument for one parameter, and base class for displays that only override paintValue.
 * newValue stores the value and repaints; paintComponent clamps value / 100 to 0..1, hands it to
 * paintValue, then writes the name at the top left. Border and opacity go into a SETTINGS child
 * next to the PARAMETER child, written in getXML and read back in setXML before the parameter is
 * bound.
 */
package galrefen;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Zeigerinstrument: zeigt den Wert (0 bis 100; den Bereich des Parameters legt die Berechnung
 * fest) mit einem Zeiger auf einem Halbkreis. Bar, Line, Winkel und SwitchImage erben alles und
 * zeichnen nur den Wert anders (paintValue).
 */
public class CUiObjectGauge extends JPanel implements UiObject, IUiObjectEinstellungenBorderMode, IUiObjectEinstellungenOpaque {

	boolean selected;
	boolean edit_mode;
	int border_mode;
	float value;
	Ci18nString i18nName = new Ci18nString();
	/**
	 * Starts unbound (id -1) until setXML or the parameter dialog binds it.
	 */
	CUiObjectParameter parameter = new CUiObjectParameter(this, -1);

	/**
	 * Rahmen 0 keiner, 1 Linie, 2 vertieft (wie bei CUiObjectPanel)
	 */
	static Border border(int mode) {
		// Any other mode gives null, which removes the border.
		return (mode == 1) ? BorderFactory.createLineBorder(Color.darkGray) : (mode == 2) ? BorderFactory.createLoweredBevelBorder() : null;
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
		// Type ist der Klassenname ohne "CUiObject", also auch fuer die Unterklassen richtig
		IXMLElement x = CEditPanel.objectXML(this, getClass().getSimpleName().substring(9), i18nName);
		IXMLElement s = new XMLElement("SETTINGS");
		s.setAttribute("Border", "" + border_mode);
		s.setAttribute("Opaque", "" + isOpaque());
		x.addChild(s);
		x.addChild(parameter.getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		i18nName = CEditPanel.readObjectXML(this, xml);
		IXMLElement s = xml.getFirstChildNamed("SETTINGS");
		if (s != null) {
			setBorderMode(s.getAttribute("Border", 0));
			// Without the attribute the gauge stays opaque.
			setOpaque(Boolean.parseBoolean(s.getAttribute("Opaque", "true")));
		}
		parameter = CEditPanel.readParameter(this, xml, 0, parameter);
		// Pushes the parameter's current value through newValue so the needle is right at once.
		parameter.setInitialValue();
	}

	public void newValue(float value) {
		this.value = value;
		repaint();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(getForeground());
		// Clamps the fraction, so 150 draws as 1 and -20 as 0; paintValue still reads the raw
		// value field for its text.
		paintValue(g, Math.max(0, Math.min(1, value / 100)));
		g.setColor(getForeground());
		g.drawString(i18nName.toString(), 3, 12);
	}

	/**
	 * Zeichnet den Wert; f ist sein Anteil an 0 bis 100.
	 */
	void paintValue(Graphics g, float f) {
		// The center sits 14 pixels above the bottom to leave room for the value text at height -
		// 2; the radius fits the smaller of half the width and that height.
		int cx = getWidth() / 2, cy = getHeight() - 14, r = Math.min(cx, cy) - 2;
		g.drawArc(cx - r, cy - r, 2 * r, 2 * r, 0, 180);
		// f = 0 points left, f = 1 points right, f = 0.25 gives 135 degrees (upper left); y is
		// subtracted because screen y grows downward.
		double a = Math.PI * (1 - f);
		g.drawLine(cx, cy, cx + (int) Math.round(r * Math.cos(a)), cy - (int) Math.round(r * Math.sin(a)));
		text(g, CUiObjectField.format(value), getHeight() - 2);
	}

	void text(Graphics g, String s, int y) {
		// Centers the string horizontally; y is the baseline.
		g.drawString(s, (getWidth() - g.getFontMetrics().stringWidth(s)) / 2, y);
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
		repaint();
	}

	public int getBorderMode() {
		return border_mode;
	}

	public void setBorderMode(int border) {
		border_mode = border;
		// Applies the matching Swing border at once, so the display follows the stored mode.
		setBorder(border(border));
	}

	public boolean getOpaque() {
		return isOpaque();
	}
}

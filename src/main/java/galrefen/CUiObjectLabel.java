/*
 * Text label that shows its name and, when bound to a parameter, the rounded value after it.
 * showText builds the text from the name, the binding and the last value; it runs on construction,
 * on rename, on load and on each new value. Border and opacity are saved in a SETTINGS child like
 * the gauge's.
 */
package galrefen;

import java.awt.Graphics;

import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Beschriftung: zeigt ihren Namen, mit einem Parameter dahinter dessen Wert.
 */
public class CUiObjectLabel extends JLabel implements UiObject, IUiObjectEinstellungenBorderMode, IUiObjectEinstellungenOpaque {

	boolean selected;
	boolean edit_mode;
	int border_mode;
	float value;
	/**
	 * Name shown before anything is loaded.
	 */
	Ci18nString i18nName = new Ci18nString("Label");
	CUiObjectParameter parameter = new CUiObjectParameter(this, -1);

	public CUiObjectLabel() {
		showText();
	}

	void showText() {
		// Unbound (id < 0) shows only the name, e.g. "Label"; bound with value 2.5 it shows "Label
		// 2.5".
		setText(i18nName + ((parameter.getId() < 0) ? "" : " " + CUiObjectField.format(value)));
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
		IXMLElement x = CEditPanel.objectXML(this, "Label", i18nName);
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
			// Without the attribute the label stays transparent, unlike the gauge.
			setOpaque(Boolean.parseBoolean(s.getAttribute("Opaque", "false")));
		}
		parameter = CEditPanel.readParameter(this, xml, 0, parameter);
		// Refreshes the text for the new name and binding even when no parameter value follows.
		showText();
		// For a bound parameter this calls newValue and shows its current value.
		parameter.setInitialValue();
	}

	public void newValue(float value) {
		this.value = value;
		showText();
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
		showText();
	}

	public int getBorderMode() {
		return border_mode;
	}

	public void setBorderMode(int border) {
		border_mode = border;
		setBorder(CUiObjectGauge.border(border));
	}

	public boolean getOpaque() {
		return isOpaque();
	}
}

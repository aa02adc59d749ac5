/*
 * A check box bound to one parameter. A user click sends 1 when the box is checked and 0 when it
 * is not; an incoming value checks the box when it rounds to a number other than 0. setSelected is
 * taken over for the editor's selection mark, so the check itself is only changed through the
 * button model. The name and the parameter binding are saved and read through CEditPanel.
 */
package galrefen;

import java.awt.Graphics;

import javax.swing.JCheckBox;

import net.n3.nanoxml.IXMLElement;

/**
 * Haekchen: angehakt bei einem Wert ungleich 0; sendet 1 oder 0.
 */
public class CUiObjectCheck extends JCheckBox implements UiObject {

	boolean selected;
	boolean edit_mode;
	Ci18nString i18nName = new Ci18nString("Check");
	CUiObjectParameter parameter = new CUiObjectParameter(this, -1);

	public CUiObjectCheck() {
		setText(i18nName.toString());
		setOpaque(false);
		// Action events come from user clicks, not from model changes made in newValue.
		addActionListener(e -> parameter.send(isSelected() ? 1 : 0));
	}

	/**
	 * Auswahl im Editmodus; der Haken steht im Model.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public void setEditMode(boolean edit_mode) {
		this.edit_mode = edit_mode;
		CEditPanel.setObjectEditMode(this, this, edit_mode);
	}

	public IXMLElement getXML() {
		IXMLElement x = CEditPanel.objectXML(this, "Check", i18nName);
		x.addChild(parameter.getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		setI18nName(CEditPanel.readObjectXML(this, xml));
		parameter = CEditPanel.readParameter(this, xml, 0, parameter);
		parameter.setInitialValue();
	}

	public void newValue(float value) {
		// For example, 0.4 rounds to 0 and clears the box, 0.5 rounds to 1 and -0.6 rounds to -1,
		// and both of those check it. Setting the model fires no action event, so the value is not
		// sent back.
		getModel().setSelected(Math.round(value) != 0);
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
		setText(name.toString());
	}
}

/*
 * A drop-down list whose entries come from the name split at ";". Its value is the index of the
 * chosen entry, which is sent to the bound parameter when the user picks one. The updating flag is
 * raised around each change the program makes (refilling the entries, showing an incoming value),
 * so the action events those changes fire are not sent to the parameter.
 */
package galrefen;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JComboBox;

import net.n3.nanoxml.IXMLElement;

/**
 * Auswahlliste: die Eintraege sind der Name, mit ";" getrennt; der Wert ist der Index des
 * gewaehlten Eintrags.
 */
public class CUiObjectCombo extends JComboBox<String> implements UiObject {

	boolean selected;
	boolean edit_mode;
	/**
	 * Set only while the code itself changes the items or the selection.
	 */
	boolean updating;
	Ci18nString i18nName = new Ci18nString("Off;On");
	CUiObjectParameter parameter = new CUiObjectParameter(this, -1);

	public CUiObjectCombo() {
		// Fills the items "Off" and "On". The parameter field has already been set by its
		// initializer, which runs before the constructor body.
		setI18nName(i18nName);
		addActionListener(e -> {
			if (!updating)
				parameter.send(getSelectedIndex());
		});
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	/**
	 * Im Editmodus ist der Pfeilknopf versteckt, damit ein Klick die Liste selbst trifft.
	 */
	public void setEditMode(boolean edit_mode) {
		this.edit_mode = edit_mode;
		CEditPanel.setObjectEditMode(this, this, edit_mode);
		// The JButton child (the arrow in the usual look and feels) is hidden in edit mode and
		// shown again afterwards.
		for (Component c : getComponents())
			if (c instanceof JButton)
				c.setVisible(!edit_mode);
	}

	public IXMLElement getXML() {
		IXMLElement x = CEditPanel.objectXML(this, "Combo", i18nName);
		x.addChild(parameter.getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		setI18nName(CEditPanel.readObjectXML(this, xml));
		parameter = CEditPanel.readParameter(this, xml, 0, parameter);
		parameter.setInitialValue();
	}

	public void newValue(float value) {
		int i = Math.round(value);
		updating = true;
		// With "Off;On", a value of 1.2 selects "On", while 2 or -1 fall outside the list and
		// clear the selection (index -1).
		setSelectedIndex((i >= 0 && i < getItemCount()) ? i : -1);
		updating = false;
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
		updating = true;
		removeAllItems();
		// split drops trailing empty strings, so "A;B;" gives two entries, while "A;;B" keeps an
		// empty entry in the middle.
		for (String s : name.toString().split(";"))
			addItem(s);
		updating = false;
		parameter.setInitialValue();
	}
}

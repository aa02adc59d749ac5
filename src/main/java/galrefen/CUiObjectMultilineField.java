/*
 * Multi-line text display with an optional bound parameter. text holds the stored text; the pane
 * shows text alone in edit mode or when unbound, and text plus the rounded value otherwise. In
 * edit mode the pane is editable and holds the work in progress, so setEditMode and getXML copy it
 * back into text before it is overwritten or saved. The text is saved as content of a TEXT child,
 * the border mode in SETTINGS.
 */
package galrefen;

import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Mehrzeiliger Text (Element TEXT), mit einem Parameter dahinter dessen Wert. Im Editmodus wird
 * der Text direkt im Feld geschrieben (der Klick geht ausserdem an das Panel, das das Objekt ueber
 * den Grosselternteil des JTextPane findet).
 */
public class CUiObjectMultilineField extends JScrollPane implements UiObject, IUiObjectEinstellungenBorderMode {

	boolean selected;
	boolean edit_mode;
	int border_mode;
	float value;
	/**
	 * Stored text without the value; the pane may show more than this.
	 */
	String text = "";
	JTextPane pane = new JTextPane();
	Ci18nString i18nName = new Ci18nString();
	CUiObjectParameter parameter = new CUiObjectParameter(this, -1);

	public CUiObjectMultilineField() {
		setViewportView(pane);
		pane.setEditable(false);
		// Line border by default, matching the default of 1 in setXML.
		setBorderMode(1);
	}

	void showText() {
		pane.setText((edit_mode || parameter.getId() < 0) ? text : text + " " + CUiObjectField.format(value));
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public void setEditMode(boolean edit_mode) {
		if (this.edit_mode)
			text = pane.getText();
		this.edit_mode = edit_mode;
		pane.setEditable(edit_mode);
		// im Editmodus keine Rollbalken unter der Maus
		setVerticalScrollBarPolicy(edit_mode ? VERTICAL_SCROLLBAR_NEVER : VERTICAL_SCROLLBAR_AS_NEEDED);
		// Edit mode is applied to the inner pane, since that is the component the user clicks.
		CEditPanel.setObjectEditMode(pane, this, edit_mode);
		showText();
	}

	public IXMLElement getXML() {
		// Includes unsaved typing when saving during edit mode.
		if (edit_mode)
			text = pane.getText();
		IXMLElement x = CEditPanel.objectXML(this, "MultilineField", i18nName);
		IXMLElement s = new XMLElement("SETTINGS");
		s.setAttribute("Border", "" + border_mode);
		x.addChild(s);
		IXMLElement t = new XMLElement("TEXT");
		t.setContent(text);
		x.addChild(t);
		x.addChild(parameter.getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		i18nName = CEditPanel.readObjectXML(this, xml);
		IXMLElement s = xml.getFirstChildNamed("SETTINGS");
		if (s != null)
			setBorderMode(s.getAttribute("Border", 1));
		IXMLElement t = xml.getFirstChildNamed("TEXT");
		// A missing TEXT element or one without content keeps the current text.
		if (t != null && t.getContent() != null)
			text = t.getContent();
		parameter = CEditPanel.readParameter(this, xml, 0, parameter);
		showText();
		parameter.setInitialValue();
	}

	public void newValue(float value) {
		this.value = value;
		// In edit mode the value is stored but the pane is left alone so typing is not
		// overwritten.
		if (!edit_mode)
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
	}

	public int getBorderMode() {
		return border_mode;
	}

	public void setBorderMode(int border) {
		border_mode = border;
		setBorder(CUiObjectGauge.border(border));
	}
}

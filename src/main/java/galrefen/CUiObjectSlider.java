/*
 * Slider from 0 to 100 bound to one parameter. User moves are sent through the change listener,
 * while values from the parameter are set inside newValue under the updating flag, so they are not
 * sent back. Orientation follows the bounds on every resize or move.
 */
package galrefen;

import java.awt.Graphics;

import javax.swing.JSlider;

import net.n3.nanoxml.IXMLElement;

/**
 * Schieber von 0 bis 100 (den Bereich des Parameters legt die Berechnung fest), stehend, wenn er
 * hoeher als breit ist; sendet jede Stellung, die der Benutzer setzt.
 */
public class CUiObjectSlider extends JSlider implements UiObject {

	boolean selected;
	boolean edit_mode;
	/**
	 * True only while newValue sets the slider, to tell its changes apart from the user's.
	 */
	boolean updating;
	Ci18nString i18nName = new Ci18nString();
	CUiObjectParameter parameter = new CUiObjectParameter(this, -1);

	public CUiObjectSlider() {
		super(0, 100, 0);
		setOpaque(false);
		addChangeListener(e -> {
			// setValue in newValue also fires this listener; the flag keeps that value from being
			// sent back to the parameter.
			if (!updating)
				parameter.send(getValue());
		});
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Taller than wide gives a vertical slider, e.g. 30 by 200; a square one stays horizontal.
		setOrientation((height > width) ? VERTICAL : HORIZONTAL);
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
		IXMLElement x = CEditPanel.objectXML(this, "Slider", i18nName);
		x.addChild(parameter.getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		i18nName = CEditPanel.readObjectXML(this, xml);
		parameter = CEditPanel.readParameter(this, xml, 0, parameter);
		parameter.setInitialValue();
	}

	public void newValue(float value) {
		updating = true;
		// Rounds to the slider's whole steps, e.g. 42.6 becomes 43; JSlider keeps the value within
		// 0..100.
		setValue(Math.round(value));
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
	}
}

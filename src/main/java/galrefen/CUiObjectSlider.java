package galrefen;

import javax.swing.JPanel;

import net.n3.nanoxml.IXMLElement;

/**
 * Skeleton until issue 4 "Edit mode and the simple widgets" fills it.
 */
public class CUiObjectSlider extends JPanel implements UiObject {
	private Ci18nString i18nName = new Ci18nString();

	public void setSelected(boolean selected) {
	}

	public void setEditMode(boolean edit_mode) {
	}

	public IXMLElement getXML() {
		return CEditPanel.objectXML(this, "Slider", i18nName);
	}

	public void setXML(IXMLElement xml) {
		i18nName = CEditPanel.readObjectXML(this, xml);
	}

	public void newValue(float value) {
	}

	public void callParameterEditor() {
	}

	public void callUiEditor() {
	}

	public void willDeleteObject() {
	}

	public Ci18nString getI18nName() {
		return i18nName;
	}

	public void setI18nName(Ci18nString name) {
		i18nName = name;
	}
}

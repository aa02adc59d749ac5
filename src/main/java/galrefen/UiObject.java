package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * An object on a panel: a Swing component that saves and reads itself as a UI_OBJECT element
 * and shows the value of the parameter bound to it.
 */
public interface UiObject {
	public void setSelected(boolean selected);

	public void setEditMode(boolean edit_mode);

	public IXMLElement getXML();

	public void setXML(IXMLElement xml);

	/**
	 * The bound parameter's value, after its calculation.
	 */
	public void newValue(float value);

	public void callParameterEditor();

	public void callUiEditor();

	/**
	 * Called before the object is removed, so it can drop its listeners.
	 */
	public void willDeleteObject();

	public Ci18nString getI18nName();

	public void setI18nName(Ci18nString name);
}

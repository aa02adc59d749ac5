package galrefen;

/**
 * An object whose border the settings dialog can choose: 0 none, 1 line, 2 lowered.
 */
public interface IUiObjectEinstellungenBorderMode {
	public int getBorderMode();

	public void setBorderMode(int border);
}

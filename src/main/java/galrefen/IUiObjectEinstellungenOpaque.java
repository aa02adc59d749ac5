package galrefen;

/**
 * An object whose background the settings dialog can make opaque or transparent.
 */
public interface IUiObjectEinstellungenOpaque {
	public boolean getOpaque();

	public void setOpaque(boolean opaque);
}

package galrefen;

/**
 * An object with a background image and a tab icon, both paths relative to the home folder.
 */
public interface IUiObjectEinstellungenImage {
	public String getUiImage();

	public void setUiImage(String path);

	public String getIconImagePath();

	public void setIconImagePath(String path);
}

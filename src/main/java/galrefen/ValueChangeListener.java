package galrefen;

/**
 * Beobachter fuer Parameteraenderungen
 */
public interface ValueChangeListener {
	public void newValue(CAdjustment adjustment);
}

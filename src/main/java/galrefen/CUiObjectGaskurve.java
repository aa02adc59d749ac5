package galrefen;

/**
 * Gaskurve: eine Kurve in Prozent (0..100), Vorgabe die Parameter 45-49.
 */
public class CUiObjectGaskurve extends CUiObjectKurve {
	public CUiObjectGaskurve() {
		super(45, 0, 100);
	}
}

package galrefen;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Bindet ein UiObject an einen Parameter. Der Wert des Objekts ist
 * Parameterwert * Factor + Offset; was das Objekt setzt, geht umgekehrt an den Parameter.
 * Ohne Parameter (Id -1) wird nichts gemeldet und nichts gesendet.
 */
public class CUiObjectParameter implements ValueChangeListener {

	/**
	 * Zaehler fuer eindeutige Ids der Beobachter am Parameter-Subsystem
	 */
	public static int id_count = 0;

	UiObject object;
	int id = -1;
	double factor = 1.0;
	double offset = 0.0;
	private int myId = ++id_count;

	public CUiObjectParameter(UiObject object, int id) {
		this.object = object;
		bind(id);
	}

	public CUiObjectParameter(UiObject object, IXMLElement xml) {
		this.object = object;
		factor = Double.parseDouble(xml.getAttribute("Factor", "1.0"));
		offset = Double.parseDouble(xml.getAttribute("Offset", "0.0"));
		bind(xml.getAttribute("Id", -1));
	}

	/**
	 * Meldet sich am Parameter id an (und vom bisherigen ab).
	 */
	public void bind(int id) {
		unregisterListeners();
		this.id = id;
		CParameter p = CParameter.getParameterFromId(id);
		if (p != null)
			p.addChangeListener(this, myId);
	}

	public int getId() {
		return id;
	}

	public IXMLElement getXML() {
		IXMLElement x = new XMLElement("PARAMETER");
		x.setAttribute("Id", "" + id);
		x.setAttribute("Factor", "" + factor);
		x.setAttribute("Offset", "" + offset);
		return x;
	}

	/**
	 * Der aktuelle Wert fuer das Objekt; 0 ohne Parameter.
	 */
	public float getValue() {
		CParameter p = CParameter.getParameterFromId(id);
		return (p != null) ? toObject(p.value) : 0;
	}

	public float toObject(int value) {
		return (float) (value * factor + offset);
	}

	/**
	 * Sendet einen Wert des Objekts an den Parameter.
	 */
	public void send(float objectValue) {
		if (CParameter.getParameterFromId(id) != null && factor != 0)
			CParameter.adjustParameter(new CAdjustment(myId, id, (objectValue - offset) / factor));
	}

	/**
	 * Zeigt den aktuellen Parameterwert im Objekt.
	 */
	public void setInitialValue() {
		CParameter p = CParameter.getParameterFromId(id);
		if (p != null)
			object.newValue(toObject(p.value));
	}

	public void unregisterListeners() {
		CParameter.cleanupListenersForId(myId);
	}

	public void newValue(CAdjustment adjustment) {
		object.newValue(toObject(adjustment.getValue()));
	}
}

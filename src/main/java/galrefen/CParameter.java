package galrefen;

import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Ein nummerierter Parameter des Geraets. Alle Parameter stehen in allParameter; jede
 * Aenderung (CAdjustment) erreicht alle Beobachter des Parameters, auch ihren Absender und auch
 * wenn sich der Wert nicht aendert.
 */
public class CParameter {

	/**
	 * Alle Parameter der Konfiguration (PARAMETER-Element)
	 */
	public static Vector allParameter = new Vector();

	/**
	 * Beobachter aller Parameter, wie die Verbindung zum Geraet
	 */
	private static Vector globalListeners = new Vector();

	public int id;
	public int value;
	public String name = "";
	int type = 0;
	/** set by a parameter file */
	public boolean setOnLoad = true;
	/** written to a parameter file */
	public boolean readOnSave = true;

	private Vector listeners = new Vector();

	private static class Entry {
		ValueChangeListener listener;
		int owner;

		Entry(ValueChangeListener listener, int owner) {
			this.listener = listener;
			this.owner = owner;
		}
	}

	public CParameter(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public static CParameter getParameterFromId(int id) {
		for (int i = 0; i < allParameter.size(); i++) {
			CParameter p = (CParameter) allParameter.get(i);
			if (p.id == id)
				return p;
		}
		return null;
	}

	/**
	 * Setzt den Parameter der Aenderung; unbekannte Parameter werden ignoriert.
	 */
	public static void adjustParameter(CAdjustment adjustment) {
		CParameter p = getParameterFromId(adjustment.getParameter());
		if (p != null)
			p.adjust(adjustment);
	}

	public void adjust(CAdjustment adjustment) {
		value = adjustment.getValue();
		// Copies, so that a listener may register or leave while it is called.
		Vector all = new Vector(listeners);
		all.addAll(globalListeners);
		for (int i = 0; i < all.size(); i++)
			((Entry) all.get(i)).listener.newValue(adjustment);
	}

	public void addChangeListener(ValueChangeListener listener, int ownerId) {
		listeners.add(new Entry(listener, ownerId));
	}

	/**
	 * Der Beobachter bekommt die Aenderungen aller Parameter.
	 */
	public static void addGlobalListener(ValueChangeListener listener, int ownerId) {
		globalListeners.add(new Entry(listener, ownerId));
	}

	/**
	 * Entfernt alle Beobachter, die unter ownerId angemeldet sind.
	 */
	public static void cleanupListenersForId(int ownerId) {
		removeOwner(globalListeners, ownerId);
		for (int i = 0; i < allParameter.size(); i++)
			removeOwner(((CParameter) allParameter.get(i)).listeners, ownerId);
	}

	private static void removeOwner(Vector list, int ownerId) {
		for (int i = list.size() - 1; i >= 0; i--)
			if (((Entry) list.get(i)).owner == ownerId)
				list.remove(i);
	}

	public IXMLElement getXML() {
		IXMLElement x = new XMLElement("PAR");
		x.setAttribute("Id", "" + id);
		x.setAttribute("Name", name);
		x.setAttribute("Type", "" + type);
		x.setAttribute("Value", "" + value);
		x.setAttribute("SetOnLoad", setOnLoad ? "True" : "False");
		x.setAttribute("ReadOnSave", readOnSave ? "True" : "False");
		return x;
	}

	public static IXMLElement getAllXML() {
		IXMLElement x = new XMLElement("PARAMETER");
		for (int i = 0; i < allParameter.size(); i++)
			x.addChild(((CParameter) allParameter.get(i)).getXML());
		return x;
	}

	/**
	 * Liest die Parameterliste. Parameter, die es schon gibt, behalten ihre Beobachter.
	 */
	public static void setAllXML(IXMLElement xml) {
		Vector list = new Vector();
		for (int i = 0; i < xml.getChildrenCount(); i++) {
			IXMLElement x = xml.getChildAtIndex(i);
			int id = x.getAttribute("Id", -1);
			CParameter p = getParameterFromId(id);
			if (p == null)
				p = new CParameter(id);
			p.name = x.getAttribute("Name", "");
			p.type = x.getAttribute("Type", 0);
			p.value = x.getAttribute("Value", 0);
			p.setOnLoad = x.getAttribute("SetOnLoad", "True").equalsIgnoreCase("True");
			p.readOnSave = x.getAttribute("ReadOnSave", "True").equalsIgnoreCase("True");
			list.add(p);
		}
		allParameter = list;
	}
}

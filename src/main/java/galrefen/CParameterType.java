/*
 * Keeps one static list of parameter kinds, each with an id, a display name and a load flag, and
 * writes that list back as a TYPELIST element. init replaces the list. When the element is missing
 * or has no children, init falls back to one kind with id 0 named "All", so the list is never
 * empty after init. getType looks kinds up by id with a linear search.
 */
package galrefen;

import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Eine Parameterart (TYPELIST der Konfiguration). Beim Laden einer Parameterdatei werden nur
 * Parameter der Arten gesetzt, die zum Laden gewaehlt sind.
 */
public class CParameterType {

	/**
	 * init swaps in a new Vector, so code that kept a reference to the old one still sees the old
	 * kinds.
	 */
	public static Vector allTypes = new Vector();

	public int id;
	public String name;
	boolean toLoad = true;

	public CParameterType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Liest die Artenliste; ohne Liste gibt es nur die Art 0.
	 */
	public static void init(IXMLElement typelist) {
		allTypes = new Vector();
		if (typelist != null)
			for (int i = 0; i < typelist.getChildrenCount(); i++) {
				IXMLElement x = typelist.getChildAtIndex(i);
				// A child without an Id takes its position as its id (the third child gets 2); a
				// missing Name becomes empty.
				CParameterType t = new CParameterType(x.getAttribute("Id", i), x.getAttribute("Name", ""));
				// Any Load text other than "True" in some letter case clears the flag; only a
				// missing attribute keeps the default of loading.
				t.toLoad = x.getAttribute("Load", "True").equalsIgnoreCase("True");
				allTypes.add(t);
			}
		if (allTypes.isEmpty())
			allTypes.add(new CParameterType(0, "All"));
	}

	public static IXMLElement getXmlList() {
		IXMLElement list = new XMLElement("TYPELIST");
		for (int i = 0; i < allTypes.size(); i++) {
			CParameterType t = (CParameterType) allTypes.get(i);
			IXMLElement x = new XMLElement("TYPE");
			x.setAttribute("Id", "" + t.id);
			x.setAttribute("Name", t.name);
			x.setAttribute("Load", t.toLoad ? "True" : "False");
			list.addChild(x);
		}
		return list;
	}

	public static CParameterType getType(int id) {
		for (int i = 0; i < allTypes.size(); i++) {
			CParameterType t = (CParameterType) allTypes.get(i);
			if (t.id == id)
				return t;
		}
		// An id that is not in the list gives null.
		return null;
	}

	public boolean isToLoad() {
		return toLoad;
	}

	public void setToLoad(boolean toLoad) {
		this.toLoad = toLoad;
	}

	public String toString() {
		return name;
	}
}

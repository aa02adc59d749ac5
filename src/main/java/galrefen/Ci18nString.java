package galrefen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Ein Name in mehreren Sprachen: das Attribut Name des Elements ist der Vorgabetext, jedes
 * Kind-Element I18N (Lang, Text) der Text einer Sprache.
 */
public class Ci18nString {

	private String text = "";
	private Hashtable texts = new Hashtable();

	public Ci18nString() {
	}

	public Ci18nString(String text) {
		this.text = text;
	}

	public Ci18nString(IXMLElement xml, String text) {
		this.text = text;
		for (Enumeration e = xml.getChildrenNamed("I18N").elements(); e.hasMoreElements();) {
			IXMLElement x = (IXMLElement) e.nextElement();
			texts.put(x.getAttribute("Lang", ""), x.getAttribute("Text", ""));
		}
	}

	/**
	 * Schreibt den Namen in das Element.
	 */
	public void adaptXML(IXMLElement xml) {
		xml.setAttribute("Name", text);
		for (Enumeration e = texts.keys(); e.hasMoreElements();) {
			String lang = (String) e.nextElement();
			IXMLElement x = new XMLElement("I18N");
			x.setAttribute("Lang", lang);
			x.setAttribute("Text", (String) texts.get(lang));
			xml.addChild(x);
		}
	}

	/**
	 * Setzt den Text der Sprache der Voreinstellung, oder den Vorgabetext, wenn es fuer sie
	 * keinen eigenen gibt.
	 */
	public void setText(String s) {
		if (texts.containsKey(Locale.getDefault().getLanguage()))
			texts.put(Locale.getDefault().getLanguage(), s);
		else
			text = s;
	}

	public String toString() {
		String t = (String) texts.get(Locale.getDefault().getLanguage());
		return (t != null) ? t : text;
	}
}

package galrefen;

import java.util.Enumeration;

import net.n3.nanoxml.IXMLElement;

/**
 * Passt eine Parameterdatei der Version 4.0 (Register 109 = 64) an 5.0 an, bevor load_file ihre
 * Werte setzt. Die Unterschiede sind die zwischen home/config_40.xml und home/config.xml:
 * 109 wird 80; die Kreiselempfindlichkeit (1) zaehlte in 4.0 in halben Prozent (0..200), in 5.0
 * in Prozent (0..100); Collective Pitch und Cyclic Ring hiessen in 4.0 Register 5 und 6, in 5.0
 * 3 und 4. Alle anderen Register bleiben, wie sie sind.
 */
public class CConvertfrom40to50 {
	public static void convert(IXMLElement xml) {
		Enumeration e = xml.getChildrenNamed("VALUE").elements();
		while (e.hasMoreElements()) {
			IXMLElement v = (IXMLElement) e.nextElement();
			int reg = v.getAttribute("Register", -10000);
			int val = v.getAttribute("Value", -10000);
			if (reg == 109)
				v.setAttribute("Value", "80");
			else if (reg == 1 && val > -10000)
				v.setAttribute("Value", "" + Math.round(val / 2.0f));
			else if (reg == 5 || reg == 6)
				v.setAttribute("Register", "" + (reg - 2));
		}
	}
}

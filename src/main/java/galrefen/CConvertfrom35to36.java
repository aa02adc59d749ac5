package galrefen;

import java.util.Enumeration;

import net.n3.nanoxml.IXMLElement;

/**
 * load_file ruft dies fuer jede Datei, deren Version gleich der der Konfiguration ist; eine
 * andere Version kommt hier nie an. Registernummern und Skalierung von Datei und Konfiguration
 * stimmen dann ueberein, es bleibt nichts umzunummerieren. Was bleibt, ist die Form der Werte:
 * die Verbindung traegt 16-Bit-Werte mit Vorzeichen; ein Wert 32768..65535 passt in kein
 * solches Wort und kann nur die vorzeichenlose Form eines negativen sein (65436 fuer -100). Er
 * wird zu seinem Wert mit Vorzeichen, damit der Parameter haelt, was das Geraet ohnehin bekommt.
 * Alle anderen Werte bleiben.
 */
public class CConvertfrom35to36 {
	public static void convert(IXMLElement xml) {
		Enumeration e = xml.getChildrenNamed("VALUE").elements();
		while (e.hasMoreElements()) {
			IXMLElement v = (IXMLElement) e.nextElement();
			int val = v.getAttribute("Value", -10000);
			if (val >= 32768 && val <= 65535)
				v.setAttribute("Value", "" + (val - 65536));
		}
	}
}

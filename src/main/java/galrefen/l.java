package galrefen;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Locale;

import net.n3.nanoxml.IXMLElement;

/**
 * Uebersetzung der Texte der Oberflaeche. Die Sprachdatei lang_XX.xml im Home-Verzeichnis
 * (XX die Sprache der Voreinstellung) haelt TEXT-Elemente mit Key und Value; ohne Datei bleibt
 * jeder Text wie er ist.
 */
public class l {

	private static Hashtable texts = null;

	public static String s(String text) {
		if (texts == null)
			load();
		String t = (String) texts.get(text);
		return (t != null) ? t : text;
	}

	private static void load() {
		texts = new Hashtable();
		File f = new File(CMainClass.home_path, "lang_" + Locale.getDefault().getLanguage() + ".xml");
		if (!f.isFile())
			return;
		try {
			// Die Pruefsumme der Datei: Summe ihrer Bytes, 16 Bit
			int csum = 0;
			for (byte b : Files.readAllBytes(f.toPath()))
				csum = (csum + (b & 0xff)) & 0xffff;
			IXMLElement xml = CXMLHelper.loadXML(f);
			for (int i = 0; i < xml.getChildrenCount(); i++) {
				IXMLElement x = xml.getChildAtIndex(i);
				texts.put(x.getAttribute("Key", ""), x.getAttribute("Value", ""));
			}
			CMainClass.lang_csum = csum;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

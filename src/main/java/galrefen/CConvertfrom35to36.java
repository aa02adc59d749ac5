package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * Skeleton until issue 6 "Parameter files, presets, plugins and the settings dialogs" fills it.
 */
public class CConvertfrom35to36 {
	public static void convert(IXMLElement xml) {
	}
}

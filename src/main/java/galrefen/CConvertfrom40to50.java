package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * Skeleton until issue 6 "Parameter files, presets, plugins and the settings dialogs" fills it.
 */
public class CConvertfrom40to50 {
	public static void convert(IXMLElement xml) {
	}
}

/*
 * Gauge variant that draws one image from a list chosen by the rounded value, falling back to the
 * value as text. setUiImage splits the ";"-separated list and loads each path below the home path;
 * getXML and setXML add Image and Icon attributes to the gauge's SETTINGS element.
 */
package galrefen;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

import net.n3.nanoxml.IXMLElement;

/**
 * Bildumschalter: zeigt das Bild mit dem Index des Werts aus einer Liste von Bildern (Pfade im
 * Home-Verzeichnis, mit ";" getrennt); ohne passendes Bild den Wert.
 */
public class CUiObjectSwitchImage extends CUiObjectGauge implements IUiObjectEinstellungenImage {

	String images = "";
	String icon = "";
	/**
	 * One loaded image per entry of images, in the same order.
	 */
	Image[] image = new Image[0];

	public IXMLElement getXML() {
		IXMLElement x = super.getXML();
		// super.getXML always adds SETTINGS, so this lookup finds it.
		x.getFirstChildNamed("SETTINGS").setAttribute("Image", images);
		x.getFirstChildNamed("SETTINGS").setAttribute("Icon", icon);
		return x;
	}

	public void setXML(IXMLElement xml) {
		// The base class reads border, opacity and binding first.
		super.setXML(xml);
		IXMLElement s = xml.getFirstChildNamed("SETTINGS");
		if (s != null) {
			setUiImage(s.getAttribute("Image", ""));
			icon = s.getAttribute("Icon", "");
		}
	}

	void paintValue(Graphics g, float f) {
		// f is not used; the value itself is the index, e.g. 1.6 selects image 1.
		int i = Math.round(value);
		if (i >= 0 && i < image.length)
			g.drawImage(image[i], 0, 0, getWidth(), getHeight(), this);
		else
			text(g, CUiObjectField.format(value), getHeight() / 2);
	}

	public String getUiImage() {
		return images;
	}

	public void setUiImage(String path) {
		images = path;
		// An empty path gives no images instead of one empty entry from split.
		String[] p = (path.length() > 0) ? path.split(";") : new String[0];
		image = new Image[p.length];
		for (int i = 0; i < p.length; i++)
			image[i] = Toolkit.getDefaultToolkit().createImage(CMainClass.home_path + File.separator + p[i].trim());
		repaint();
	}

	public String getIconImagePath() {
		return icon;
	}

	public void setIconImagePath(String path) {
		// icon is only stored and saved; nothing here draws it.
		icon = path;
	}
}

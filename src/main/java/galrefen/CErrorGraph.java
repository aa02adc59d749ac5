package galrefen;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;

/**
 * Zeitstrahl ueber der Ereignisliste: jedes Ereignis ist ein Strich an seiner absoluten Zeit
 * (CErr.time_absolute in Sekunden) in der Farbe seines Typs aus errors.xml. Gezeigt wird die
 * Spanne min..max: alle Ereignisse oder die der gewaehlten Zeilen.
 */
public class CErrorGraph extends JLabel {
	static final String[] TYPES = { "Good", "Critical", "Warning", "Info" };
	static final Color[] COLORS = { new Color(0, 160, 0), Color.red, Color.orange, Color.blue };

	Vector errors = new Vector();
	IXMLElement desc;
	/** gezeigte Spanne in Sekunden */
	int min, max;

	public void setData(Vector errors, IXMLElement descriptions) {
		this.errors = errors;
		desc = descriptions;
		setTimeAll();
	}

	public void setTimeAll() {
		if (errors.isEmpty())
			setTime(0, 0);
		else
			setTime(((CErrorList.CErr) errors.firstElement()).time_absolute,
					((CErrorList.CErr) errors.lastElement()).time_absolute);
	}

	public void setTime(int min, int max) {
		this.min = min;
		this.max = max;
		repaint();
	}

	/** x-Position der Zeit t */
	int x(int t) {
		return 6 + (int) ((long) (t - min) * (getWidth() - 13) / Math.max(1, max - min));
	}

	protected void paintComponent(Graphics g) {
		int h = getHeight() - 16;
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(Color.gray);
		g.drawLine(6, h, getWidth() - 7, h);
		for (int i = 0; i < errors.size(); i++) {
			CErrorList.CErr e = (CErrorList.CErr) errors.get(i);
			if (e.time_absolute >= min && e.time_absolute <= max) {
				g.setColor(color(entry(desc, e.code)));
				g.fillRect(x(e.time_absolute) - 1, 4, 3, h - 4);
			}
		}
		g.setColor(Color.black);
		g.drawString(time(min), 6, getHeight() - 4);
		String s = time(max);
		g.drawString(s, getWidth() - 7 - g.getFontMetrics().stringWidth(s), getHeight() - 4);
	}

	/** Farbe des Typs; grau ohne Eintrag oder bei unbekanntem Typ */
	static Color color(IXMLElement entry) {
		for (int i = 0; entry != null && i < TYPES.length; i++)
			if (TYPES[i].equalsIgnoreCase(entry.getAttribute("Type", "")))
				return COLORS[i];
		return Color.gray;
	}

	/** der erste Eintrag in errors.xml mit diesem Code, sonst null */
	static IXMLElement entry(IXMLElement desc, int code) {
		for (int i = 0; desc != null && i < desc.getChildrenCount(); i++)
			if (desc.getChildAtIndex(i).getAttribute("Code", -1) == code)
				return desc.getChildAtIndex(i);
		return null;
	}

	/** Kurztext in der Standardsprache, sonst Englisch */
	static String text(IXMLElement entry) {
		if (entry == null)
			return "-- no description --";
		String en = "???";
		for (int i = 0; i < entry.getChildrenCount(); i++) {
			IXMLElement t = entry.getChildAtIndex(i);
			if (t.getAttribute("Lang", "").equalsIgnoreCase(Locale.getDefault().getLanguage()))
				return t.getAttribute("Short", "???");
			if (t.getAttribute("Lang", "").equalsIgnoreCase("en"))
				en = t.getAttribute("Short", "???");
		}
		return en;
	}

	/** Sekunden als m:ss */
	static String time(int s) {
		return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
	}
}

package galrefen;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Balken: fuellt den Anteil des Werts an 0 bis 100, liegend von links, stehend von unten.
 */
public class CUiObjectBar extends CUiObjectGauge {

	void paintValue(Graphics g, float f) {
		int w = getWidth(), h = getHeight(), y = Math.round(h * (1 - f));
		g.setColor(new Color(0x5080c0));
		if (w >= h)
			mark(g, 0, 0, Math.round(w * f), h);
		else
			mark(g, 0, y, w, h - y);
		g.setColor(getForeground());
		text(g, CUiObjectField.format(value), (h + g.getFontMetrics().getAscent()) / 2);
	}

	void mark(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}
}

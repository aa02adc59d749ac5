package galrefen;

import java.awt.Color;
import java.awt.Graphics;

import net.n3.nanoxml.IXMLElement;

/**
 * Zwei Werte gegeneinander (Vorgabe 150 nach rechts, 151 nach oben): die Spur der letzten
 * Length Paare, das neueste als Punkt. Bereich XMin..XMax und Min..Max (gleich: automatisch).
 */
public class CUiObjectXY extends CUiObjectGraph {
	int xmin = 0, xmax = 0;

	public CUiObjectXY() {
		super(150, 2, 100);
	}

	void drawTrace(Graphics g) {
		float[] rx = range(0, xmin, xmax), ry = range(1, min, max);
		int x = 0, y = 0;
		g.setColor(Color.blue);
		for (int k = first(); k < count; k++) {
			int x1 = M + Math.round((v(0, k) - rx[0]) * (getWidth() - 2 * M) / (rx[1] - rx[0])), y1 = yOf(v(1, k), ry);
			if (k > first())
				g.drawLine(x, y, x1, y1);
			x = x1;
			y = y1;
		}
		g.setColor(Color.red);
		if (count > 0)
			g.fillOval(x - 4, y - 4, 9, 9);
	}

	void writeSettings(IXMLElement s) {
		super.writeSettings(s);
		s.setAttribute("XMin", "" + xmin);
		s.setAttribute("XMax", "" + xmax);
	}

	void readSettings(IXMLElement s) {
		super.readSettings(s);
		xmin = s.getAttribute("XMin", xmin);
		xmax = s.getAttribute("XMax", xmax);
	}
}

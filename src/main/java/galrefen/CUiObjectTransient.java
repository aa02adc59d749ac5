package galrefen;

import java.awt.Color;
import java.awt.Graphics;

import net.n3.nanoxml.IXMLElement;

/**
 * Ein Wert ueber der Zeit (Vorgabe 151) wie auf einem Oszilloskop: die Samples laufen von links
 * nach rechts und ueberschreiben am Ende wieder von links; Length Samples bei Rate Samples je
 * Sekunde sind die gezeigte Zeit.
 */
public class CUiObjectTransient extends CUiObjectGraph {
	int rate = 64;

	public CUiObjectTransient() {
		super(151, 1, 64);
	}

	int xOf(int k) {
		return M + (k % hist[0].length) * (getWidth() - 2 * M) / (hist[0].length - 1);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.gray);
		g.drawLine(xOf(count), M, xOf(count), getHeight() - M);
		g.drawString(hist[0].length / (float) rate + " s", getWidth() - M - 40, getHeight() - M - 4);
	}

	void writeSettings(IXMLElement s) {
		super.writeSettings(s);
		s.setAttribute("Rate", "" + rate);
	}

	void readSettings(IXMLElement s) {
		super.readSettings(s);
		rate = s.getAttribute("Rate", rate);
	}
}

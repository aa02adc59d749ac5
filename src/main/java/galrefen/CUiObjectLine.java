package galrefen;

import java.awt.Graphics;

/**
 * Pegellinie: wie der Balken, aber nur seine Kante, als Linie quer zur Richtung.
 */
public class CUiObjectLine extends CUiObjectBar {

	void mark(Graphics g, int x, int y, int w, int h) {
		if (getWidth() >= getHeight())
			g.fillRect(w - 1, 0, 3, h);
		else
			g.fillRect(0, y - 1, w, 3);
	}
}

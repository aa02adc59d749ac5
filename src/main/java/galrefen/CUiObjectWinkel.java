package galrefen;

import java.awt.Graphics;

/**
 * Winkelanzeige: der Wert ist ein Winkel in Grad, 0 nach oben, positiv im Uhrzeigersinn.
 */
public class CUiObjectWinkel extends CUiObjectGauge {

	void paintValue(Graphics g, float f) {
		int cx = getWidth() / 2, cy = getHeight() / 2, r = Math.min(cx, cy) - 2;
		g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
		double a = Math.toRadians(value);
		g.drawLine(cx, cy, cx + (int) Math.round(r * Math.sin(a)), cy - (int) Math.round(r * Math.cos(a)));
		text(g, CUiObjectField.format(value) + "\u00b0", getHeight() - 4);
	}
}

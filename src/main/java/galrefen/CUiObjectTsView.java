/*
 * Shows a swash plate driven by three bound parameters, ids 30 to 32. The left half is a top view:
 * the servos are grey dots on a circle, and a red line runs from the centre toward the tilt. The
 * right half is a side view: a blue bar whose left end is the front edge height and whose right
 * end is the back edge height. plate() turns the three servo values into one height and two tilt
 * components, and paintComponent scales these by range onto the circle radius. newValue only
 * repaints, so every paint reads the current values afresh.
 */
package galrefen;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Taumelscheibe aus den drei Servos (Vorgabe 30, 31, 32; Servo 1 vorn, die anderen je 120 Grad
 * weiter gegen den Uhrzeiger): links von oben mit der Richtung ihrer Neigung, rechts von der Seite
 * (vorn links) in ihrer Hoehe. Servowerte im Bereich -Range..Range.
 */
public class CUiObjectTsView extends JPanel implements UiObject {
	static final int M = 8;
	CUiObjectParameter[] par = new CUiObjectParameter[3];
	int range = 100;
	private boolean edit, selected;
	private Ci18nString i18nName = new Ci18nString();

	public CUiObjectTsView() {
		for (int i = 0; i < 3; i++)
			par[i] = new CUiObjectParameter(this, 30 + i);
		setBackground(Color.white);
	}

	/**
	 * Servo i sits at 90 + 120·i degrees: 0 at the top (front), 1 at 210 and 2 at 330 degrees,
	 * counterclockwise. Screen y grows downward, so callers subtract the sine.
	 */
	static double angle(int i) {
		return Math.PI / 2 + i * 2 * Math.PI / 3;
	}

	/**
	 * Hoehe (Mittel der Servos), Neigung nach rechts und nach vorn (Hoehe am Rand ueber der Mitte)
	 */
	float[] plate() {
		// For three equally spaced points the squared cosines sum to 3/2, so 2/3·Σv·cos recovers
		// the plane's tilt exactly. Example: values 30, 0, 0 give t = {10, 0, 20}, and the front
		// edge is 10 + 20 = 30.
		float[] t = new float[3];
		for (int i = 0; i < 3; i++) {
			float v = par[i].getValue();
			t[0] += v / 3;
			t[1] += v * Math.cos(angle(i)) * 2 / 3;
			t[2] += v * Math.sin(angle(i)) * 2 / 3;
		}
		return t;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		float[] t = plate();
		// r fits the circle into the left half with margin M. Example: at 400×200, cx = 100, sx =
		// 300, cy = 100 and r = min(100, 100) − 8 = 92.
		int r = Math.min(getWidth() / 4, getHeight() / 2) - M, cx = getWidth() / 4, sx = 3 * cx, cy = getHeight() / 2;
		g.setColor(Color.lightGray);
		g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
		g.drawLine(sx - r, cy, sx + r, cy);
		for (int i = 0; i < 3; i++)
			g.fillOval(cx + (int) (r * Math.cos(angle(i))) - 3, cy - (int) (r * Math.sin(angle(i))) - 3, 7, 7);
		g.setColor(Color.red);
		// With range 100, r 92 and t[2] 20, the dot sits round(0.2·92) = 18 pixels above the
		// centre.
		int tx = cx + Math.round(t[1] / range * r), ty = cy - Math.round(t[2] / range * r);
		g.drawLine(cx, cy, tx, ty);
		g.fillOval(tx - 4, ty - 4, 9, 9);
		g.setColor(Color.blue);
		// y1 is the front height t0+t2, y2 the back height t0−t2. With t = {10, 0, 20}: y1 =
		// cy−28, y2 = cy+9.
		int y1 = cy - Math.round((t[0] + t[2]) / range * r), y2 = cy - Math.round((t[0] - t[2]) / range * r);
		g.drawLine(sx, getHeight() - M, sx, (y1 + y2) / 2);
		// The quadrilateral is the plate edge drawn 4 pixels thick between the two end heights.
		g.fillPolygon(new int[] { sx - r, sx + r, sx + r, sx - r }, new int[] { y1 - 2, y2 - 2, y2 + 2, y1 + 2 }, 4);
		g.setColor(Color.black);
		g.drawString(i18nName.toString(), M, M + 10);
	}

	public void paint(Graphics g) {
		// The edit frame is drawn after the children, so it lies on top of them.
		super.paint(g);
		CEditPanel.paintEditFrame(g, this, edit, selected);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public void setEditMode(boolean edit_mode) {
		edit = edit_mode;
		CEditPanel.setObjectEditMode(this, this, edit_mode);
	}

	public IXMLElement getXML() {
		IXMLElement x = CEditPanel.objectXML(this, "TsView", i18nName);
		IXMLElement s = new XMLElement("SETTINGS");
		s.setAttribute("Range", "" + range);
		x.addChild(s);
		for (int i = 0; i < 3; i++)
			x.addChild(par[i].getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		i18nName = CEditPanel.readObjectXML(this, xml);
		IXMLElement s = xml.getFirstChildNamed("SETTINGS");
		// Without SETTINGS or a Range attribute, the current range stays.
		if (s != null)
			range = s.getAttribute("Range", range);
		for (int i = 0; i < 3; i++)
			par[i] = CEditPanel.readParameter(this, xml, i, par[i]);
		repaint();
	}

	public void newValue(float value) {
		repaint();
	}

	public void callParameterEditor() {
		for (int i = 0; i < 3; i++)
			CEditPanel.callParameterEditor(this, par[i]);
	}

	public void callUiEditor() {
		CEditPanel.callUiEditor(this);
	}

	public void willDeleteObject() {
		for (int i = 0; i < 3; i++)
			par[i].unregisterListeners();
	}

	public Ci18nString getI18nName() {
		return i18nName;
	}

	public void setI18nName(Ci18nString name) {
		i18nName = name;
	}
}

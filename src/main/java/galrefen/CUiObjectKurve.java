/*
 * Editable curve of points, one per bound parameter (five by default), spaced evenly across the
 * plot. The constructor's mouse listener picks the nearest column on press and, on drag, converts
 * the mouse height into a value in min..max and sends it to that point's parameter; edit mode
 * blocks both. point() does the reverse mapping when painting, reading each parameter's current
 * value. SETTINGS holds Min and Max.
 */
package galrefen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Kurve: ein Punkt je Parameter (Vorgabe 40-44), von links nach rechts gleich verteilt, seine
 * Hoehe im Bereich Min..Max. Ausserhalb des Editmodus zieht der Benutzer einen Punkt senkrecht
 * und setzt damit den Parameter dahinter.
 */
public class CUiObjectKurve extends JPanel implements UiObject {
	/**
	 * Margin in pixels between the panel edge and the plot area.
	 */
	static final int M = 8;
	CUiObjectParameter[] par = new CUiObjectParameter[5];
	int min, max;
	/**
	 * Index of the point being dragged, -1 when none.
	 */
	private int drag = -1;
	private boolean edit, selected;
	private Ci18nString i18nName = new Ci18nString();

	public CUiObjectKurve() {
		this(40, -100, 100);
	}

	protected CUiObjectKurve(int first, int min, int max) {
		this.min = min;
		this.max = max;
		for (int i = 0; i < par.length; i++)
			par[i] = new CUiObjectParameter(this, first + i);
		setBackground(Color.white);
		MouseAdapter m = new MouseAdapter() {
			// With width 216 and five points, x = 108 gives round(100 * 4 / 200) = 2, the middle
			// point; the index is clamped to 0..4, and in edit mode nothing is picked.
			public void mousePressed(MouseEvent e) {
				// der Punkt, in dessen Spalte geklickt wurde
				drag = edit ? -1 : Math.max(0, Math.min(par.length - 1, Math.round((e.getX() - M) * (par.length - 1f) / (getWidth() - 2 * M))));
			}

			public void mouseDragged(MouseEvent e) {
				if (drag >= 0 && !edit) {
					// Inverse of point(): with height 216 and range -100..100, y = 58 gives 100 -
					// 50 * 200 / 200 = 50.
					float v = max - (e.getY() - M) * (max - min) / (float) (getHeight() - 2 * M);
					// Clamped to min..max and rounded to a whole number before it goes through the
					// parameter's factor and offset.
					par[drag].send(Math.round(Math.max(min, Math.min(max, v))));
				}
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	Point point(int i) {
		float v = par[i].getValue();
		// x spaces the points evenly between the margins; y puts max at the top margin and min at
		// the bottom, e.g. v = 50 in -100..100 on height 216 gives 8 + 50 = 58.
		return new Point(M + i * (getWidth() - 2 * M) / Math.max(1, par.length - 1), M + Math.round((max - v) * (getHeight() - 2 * M) / (max - min)));
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.lightGray);
		g.drawRect(M, M, getWidth() - 2 * M, getHeight() - 2 * M);
		g.drawLine(M, getHeight() / 2, getWidth() - M, getHeight() / 2);
		g.setColor(Color.blue);
		for (int i = 1; i < par.length; i++)
			g.drawLine(point(i - 1).x, point(i - 1).y, point(i).x, point(i).y);
		g.setColor(Color.red);
		for (int i = 0; i < par.length; i++)
			g.fillRect(point(i).x - 3, point(i).y - 3, 7, 7);
		g.setColor(Color.black);
		g.drawString(i18nName.toString(), M + 4, M + 14);
	}

	public void paint(Graphics g) {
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
		IXMLElement x = CEditPanel.objectXML(this, getClass().getSimpleName().substring(9), i18nName);
		IXMLElement s = new XMLElement("SETTINGS");
		s.setAttribute("Min", "" + min);
		s.setAttribute("Max", "" + max);
		x.addChild(s);
		for (int i = 0; i < par.length; i++)
			x.addChild(par[i].getXML());
		return x;
	}

	/**
	 * Liest Lage, Bereich und die Parameter; ihre Anzahl ist die Zahl der Punkte.
	 */
	public void setXML(IXMLElement xml) {
		i18nName = CEditPanel.readObjectXML(this, xml);
		IXMLElement s = xml.getFirstChildNamed("SETTINGS");
		if (s != null) {
			// Missing attributes keep the range given to the constructor.
			min = s.getAttribute("Min", min);
			max = s.getAttribute("Max", max);
		}
		par = CEditPanel.readParameters(this, xml, par);
		repaint();
	}

	public void newValue(float value) {
		// Only repaints; the points read their values from the parameters while painting.
		repaint();
	}

	public void callParameterEditor() {
		for (int i = 0; i < par.length; i++)
			CEditPanel.callParameterEditor(this, par[i]);
	}

	public void callUiEditor() {
		CEditPanel.callUiEditor(this);
	}

	public void willDeleteObject() {
		for (int i = 0; i < par.length; i++)
			par[i].unregisterListeners();
	}

	public Ci18nString getI18nName() {
		return i18nName;
	}

	public void setI18nName(Ci18nString name) {
		i18nName = name;
	}
}

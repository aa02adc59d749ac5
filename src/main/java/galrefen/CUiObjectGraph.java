/*
 * Time plot of one or more parameters. Each newValue call, from any bound parameter, records the
 * current value of every parameter into its ring buffer at the shared position count, then
 * repaints. paintComponent draws a frame, a center line and one trace per parameter over the held
 * samples, oldest at the left, each scaled to a fixed Min..Max or to its own data range. Length,
 * Min and Max live in a SETTINGS child; loading replaces the buffers and starts recording over.
 */
package galrefen;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Verlauf eines Werts (Vorgabe 150): jede Aenderung haelt die Werte aller Parameter des Objekts
 * fest, die letzten Length davon werden gezeichnet, der neueste rechts. Bereich Min..Max; sind
 * beide gleich, der Bereich der gezeigten Werte.
 */
public class CUiObjectGraph extends JPanel implements UiObject {
	/**
	 * Margin in pixels between the panel edge and the plot area.
	 */
	static final int M = 8;
	CUiObjectParameter[] par;
	/**
	 * hist[p] is the ring buffer of parameter p; all rows share one length.
	 */
	float[][] hist;
	/**
	 * count is the number of samples recorded so far and is not capped; min and max equal (both 0
	 * by default) select the automatic range.
	 */
	int count = 0, min = 0, max = 0;
	private boolean edit, selected;
	private Ci18nString i18nName = new Ci18nString();

	public CUiObjectGraph() {
		this(150, 1, 100);
	}

	protected CUiObjectGraph(int first, int n, int length) {
		par = new CUiObjectParameter[n];
		for (int i = 0; i < n; i++)
			par[i] = new CUiObjectParameter(this, first + i);
		hist = new float[n][length];
		setBackground(Color.white);
	}

	/**
	 * Der k-te festgehaltene Wert des Parameters p
	 */
	float v(int p, int k) {
		// Sample k sits at k modulo the length, e.g. length 100 puts sample 250 into slot 50.
		return hist[p][k % hist[p].length];
	}

	/**
	 * Der erste noch gehaltene Wert
	 */
	int first() {
		// With length 100 and count 250 the buffer holds samples 150 to 249; before it fills this
		// is 0.
		return Math.max(0, count - hist[0].length);
	}

	float[] range(int p, int lo, int hi) {
		if (lo < hi)
			return new float[] { lo, hi };
		// Starts from the oldest held sample; with no samples the range is built around 0.
		float a = count > 0 ? v(p, first()) : 0, b = a;
		for (int k = first(); k < count; k++) {
			a = Math.min(a, v(p, k));
			b = Math.max(b, v(p, k));
		}
		// A span below 1 is widened by 1 on each side, e.g. all values 5 give 4..6, so yOf never
		// divides by zero.
		return (b - a < 1) ? new float[] { a - 1, b + 1 } : new float[] { a, b };
	}

	int xOf(int k) {
		// The oldest held sample lands at M and the one length - 1 later at width - M; max(1, ...)
		// guards a length of 1.
		return M + (k - first()) * (getWidth() - 2 * M) / Math.max(1, hist[0].length - 1);
	}

	int yOf(float v, float[] r) {
		// r[0] maps to the bottom edge minus M and r[1] to the top edge plus M.
		return getHeight() - M - Math.round((v - r[0]) * (getHeight() - 2 * M) / (r[1] - r[0]));
	}

	void drawTrace(Graphics g) {
		for (int p = 0; p < par.length; p++) {
			float[] r = range(p, min, max);
			// The first parameter is drawn blue, all others red.
			g.setColor(p == 0 ? Color.blue : Color.red);
			for (int k = first() + 1; k < count; k++)
				if (xOf(k) >= xOf(k - 1))
					g.drawLine(xOf(k - 1), yOf(v(p, k - 1), r), xOf(k), yOf(v(p, k), r));
		}
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.lightGray);
		g.drawRect(M, M, getWidth() - 2 * M, getHeight() - 2 * M);
		g.drawLine(M, getHeight() / 2, getWidth() - M, getHeight() / 2);
		drawTrace(g);
		g.setColor(Color.black);
		// The title shows the first parameter's current value, rounded.
		g.drawString(i18nName + "  " + Math.round(par[0].getValue()), M + 4, M + 14);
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

	void writeSettings(IXMLElement s) {
		s.setAttribute("Length", "" + hist[0].length);
		s.setAttribute("Min", "" + min);
		s.setAttribute("Max", "" + max);
	}

	void readSettings(IXMLElement s) {
		// Length is at least 2; the buffers are always reallocated, so old samples are dropped
		// even with an unchanged length. The row count follows par, which setXML reads first.
		hist = new float[par.length][Math.max(2, s.getAttribute("Length", hist[0].length))];
		min = s.getAttribute("Min", min);
		max = s.getAttribute("Max", max);
	}

	public IXMLElement getXML() {
		IXMLElement x = CEditPanel.objectXML(this, getClass().getSimpleName().substring(9), i18nName);
		IXMLElement s = new XMLElement("SETTINGS");
		writeSettings(s);
		x.addChild(s);
		for (int i = 0; i < par.length; i++)
			x.addChild(par[i].getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		i18nName = CEditPanel.readObjectXML(this, xml);
		par = CEditPanel.readParameters(this, xml, par);
		IXMLElement s = xml.getFirstChildNamed("SETTINGS");
		// An empty SETTINGS element keeps the current length, min and max as defaults.
		readSettings(s != null ? s : new XMLElement("SETTINGS"));
		// The new buffers are empty, so counting restarts.
		count = 0;
		repaint();
	}

	public void newValue(float value) {
		for (int p = 0; p < par.length; p++)
			hist[p][count % hist[p].length] = par[p].getValue();
		count++;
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

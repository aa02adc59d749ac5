/*
 * Draws a bar chart of n consecutive parameters, by default 16 starting at 160, one bar per
 * parameter. A caption shows the name and the frequency of the tallest bar. Bar heights are scaled
 * to the larger of the biggest value and max. Every value change just repaints, and each paint
 * reads the values from the parameter objects again. Rate and Max are saved as SETTINGS
 * attributes. The protected constructor and the writeSettings/readSettings pair let a subclass use
 * another range and other settings.
 */
package galrefen;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Spektrum, wie das Geraet es meldet: ein Balken je Parameter (Vorgabe 160-175, Bin 0..15).
 * Die Balken reichen bis zu Rate / 2 (Rate: Abtastrate in Hz); die Hoehe ist auf den groessten
 * Balken, mindestens Max, bezogen. Angezeigt wird auch die Frequenz des hoechsten Balkens.
 */
public class CUiObjectFft extends JPanel implements UiObject {
	/**
	 * Margin in pixels on every side of the chart.
	 */
	static final int M = 8;
	CUiObjectParameter[] par;
	int rate = 64, max = 10;
	private boolean edit, selected;
	private Ci18nString i18nName = new Ci18nString();

	public CUiObjectFft() {
		this(160, 16);
	}

	protected CUiObjectFft(int first, int n) {
		par = new CUiObjectParameter[n];
		for (int i = 0; i < n; i++)
			par[i] = new CUiObjectParameter(this, first + i);
		setBackground(Color.white);
	}

	/**
	 * Die Betraege der Bins 0..n-1
	 */
	float[] bars() {
		float[] b = new float[par.length];
		for (int i = 0; i < b.length; i++)
			b[i] = par[i].getValue();
		return b;
	}

	float peakHz() {
		float[] b = bars();
		int p = 0;
		for (int i = 1; i < b.length; i++)
			if (b[i] > b[p])
				p = i;
		// Bin p maps to p * rate / (2n) in float arithmetic. With rate 64 and 16 bins, a peak in
		// bin 5 gives 5*64/32 = 10.0 Hz. On a tie the lowest bin wins, because only a strictly
		// larger value moves p.
		return p * rate / (2f * b.length);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		float[] b = bars();
		// Starting at max keeps small values from filling the whole height: with max 10 and every
		// bar at 2, each bar reaches a fifth of h.
		float top = max;
		for (int i = 0; i < b.length; i++)
			top = Math.max(top, b[i]);
		// 16 further pixels are kept free at the top for the caption.
		int w = getWidth() - 2 * M, h = getHeight() - 2 * M - 16;
		g.setColor(Color.blue);
		for (int i = 0; i < b.length; i++) {
			int bh = Math.round(b[i] / top * h);
			// Bar i starts at M + i*w/n (integer division) and is one pixel narrower than its
			// slot, but at least one pixel wide. With w 320 and 16 bars, the bars start at 8, 28,
			// 48 and so on and are 19 pixels wide.
			g.fillRect(M + i * w / b.length, getHeight() - M - bh, Math.max(1, w / b.length - 1), bh);
		}
		g.setColor(Color.black);
		g.drawString(i18nName + "  " + peakHz() + " Hz", M, M + 10);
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
		s.setAttribute("Rate", "" + rate);
		s.setAttribute("Max", "" + max);
	}

	void readSettings(IXMLElement s) {
		rate = s.getAttribute("Rate", rate);
		max = s.getAttribute("Max", max);
	}

	public IXMLElement getXML() {
		// The element name is the class name minus its first nine characters, so "CUiObjectFft"
		// writes "Fft" and a subclass writes its own name.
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
		if (xml.getFirstChildNamed("SETTINGS") != null)
			readSettings(xml.getFirstChildNamed("SETTINGS"));
		par = CEditPanel.readParameters(this, xml, par);
		repaint();
	}

	public void newValue(float value) {
		repaint();
	}

	public void callParameterEditor() {
		// Opens one parameter editor per bar, one after the other.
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

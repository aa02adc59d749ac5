package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * Spektrum, hier berechnet: sammelt die letzten Samples (Vorgabe 64) eines gestreamten Werts
 * (Vorgabe 151, Rate 64 Hz) und zeigt die Betraege ihrer DFT wie CUiObjectFft; ein Bin ist
 * Rate / Samples Hz breit.
 */
public class CUiObjectFftLocal extends CUiObjectFft {
	float[] samples = new float[64];
	int count = 0;
	float[] spectrum = new float[32];

	public CUiObjectFftLocal() {
		super(151, 1);
	}

	float[] bars() {
		return spectrum;
	}

	/**
	 * Betragsspektrum (Amplituden) der Bins 0..n/2-1; die Reihenfolge im Ringpuffer aendert
	 * die Betraege nicht.
	 */
	static float[] spectrum(float[] s) {
		float[] m = new float[s.length / 2];
		for (int k = 0; k < m.length; k++) {
			double re = 0, im = 0;
			for (int t = 0; t < s.length; t++) {
				double a = 2 * Math.PI * k * t / s.length;
				re += s[t] * Math.cos(a);
				im -= s[t] * Math.sin(a);
			}
			m[k] = (float) (Math.hypot(re, im) * (k == 0 ? 1 : 2) / s.length);
		}
		return m;
	}

	public void newValue(float value) {
		samples[count++ % samples.length] = value;
		spectrum = spectrum(samples);
		repaint();
	}

	void writeSettings(IXMLElement s) {
		super.writeSettings(s);
		s.setAttribute("Samples", "" + samples.length);
	}

	void readSettings(IXMLElement s) {
		super.readSettings(s);
		int n = Math.max(2, s.getAttribute("Samples", samples.length));
		if (n != samples.length) {
			samples = new float[n];
			spectrum = new float[n / 2];
			count = 0;
		}
	}
}

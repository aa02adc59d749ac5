package galrefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JScrollPane;

import net.n3.nanoxml.IXMLElement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plots on the shipped "Plots" tab: they draw from and follow the live values, the curves
 * set their parameters when a point is dragged, the spectra find a sine's frequency, and all of
 * them survive Save Configuration and a restart.
 */
public class CUiObjectPlotsTest {

	@BeforeClass
	public static void start() throws Exception {
		new Dialogs();
		CMainClass.main(new String[0]);
	}

	static Component[] plots(CMainFrame f) {
		int i = f.TabbedPaneMain.indexOfTab("Plots");
		return ((CUiObjectPanel) ((JScrollPane) f.TabbedPaneMain.getComponentAt(i)).getViewport().getComponent(0)).getComponents();
	}

	static <T> T plot(Class<T> c) {
		for (Component p : plots(CMainClass.frame))
			if (p.getClass() == c)
				return c.cast(p);
		return null;
	}

	static void set(int id, double v) throws Exception {
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, id, v)));
	}

	static int pixel(Component c, int x, int y) throws Exception {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Dialogs.edt(() -> c.paint(img.getGraphics()));
		return img.getRGB(x, y) & 0xffffff;
	}

	static void mouse(Component c, Point from, int toY) throws Exception {
		Dialogs.edt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, from.x, from.y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, from.x, toY, 0, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	public void curvesDrawTheirPointsAndADraggedPointSetsItsParameter() throws Exception {
		CUiObjectKurve k = plot(CUiObjectKurve.class);
		CUiObjectKurve g = plot(CUiObjectGaskurve.class);
		set(42, 80);
		Point p = k.point(2);
		assertEquals(26, p.y); // 8 + (100 - 80) * 184 / 200
		assertEquals(0xff0000, pixel(k, p.x, p.y));

		mouse(k, p, 54);
		assertEquals(50, CParameter.getParameterFromId(42).value);
		mouse(g, g.point(0), 0); // above the top: 100 %
		assertEquals(100, CParameter.getParameterFromId(45).value);

		// in edit mode a drag moves the object, not the point
		Dialogs.edt(() -> k.setEditMode(true));
		mouse(k, k.point(2), 150);
		Dialogs.edt(() -> k.setEditMode(false));
		assertEquals(50, CParameter.getParameterFromId(42).value);
	}

	@Test
	public void historyPlotsRecordAndDrawTheStreamedValues() throws Exception {
		CUiObjectGraph g = plot(CUiObjectGraph.class);
		CUiObjectGraph t = plot(CUiObjectTransient.class);
		CUiObjectGraph xy = plot(CUiObjectXY.class);
		int gc = g.count, tc = t.count;
		set(150, 1700);
		set(150, 1900);
		for (int i = 0; i < 64; i++)
			set(151, i);
		assertEquals(gc + 2, g.count);
		assertEquals(1900, g.v(0, g.count - 1), 0);
		assertEquals(0x0000ff, pixel(g, g.xOf(g.count - 1), g.yOf(1900, g.range(0, g.min, g.max))));
		// the transient sweeps: after 64 samples it writes at the same place again
		assertEquals(tc + 64, t.count);
		assertEquals(63, t.v(0, t.count - 1), 0);
		assertEquals(t.xOf(tc), t.xOf(t.count));
		// the XY plot holds the pairs of both values
		assertEquals(1900, xy.v(0, xy.count - 1), 0);
		assertEquals(63, xy.v(1, xy.count - 1), 0);
		assertEquals(1900, xy.v(0, xy.count - 64), 0);
		assertEquals(0, xy.v(1, xy.count - 64), 0);
	}

	@Test
	public void spectraShowTheirPeakAtTheSinesFrequency() throws Exception {
		// the device's 32-point spectrum of 64 Hz samples: 2 Hz per bin
		for (int i = 0; i < 16; i++)
			set(160 + i, i == 4 ? 1600 : 20);
		assertEquals(8, plot(CUiObjectFft.class).peakHz(), 0);

		// the local one from a streamed 8 Hz sine of 64 samples a second
		CUiObjectFftLocal l = plot(CUiObjectFftLocal.class);
		for (int i = 0; i < 64; i++)
			set(151, 100 * Math.sin(2 * Math.PI * 8 * i / 64));
		assertEquals(8, l.peakHz(), 0);
		assertEquals(100, l.spectrum[8], 1);
		assertEquals(0x0000ff, pixel(l, 8 + 8 * 184 / 32 + 2, 100));

		// the transform: the mean in bin 0, each cosine's amplitude in its bin, in any phase
		float[] s = new float[16];
		for (int i = 0; i < 16; i++)
			s[i] = (float) (50 + 30 * Math.cos(2 * Math.PI * 3 * i / 16 + 1));
		assertArrayEquals(new float[] { 50, 0, 0, 30, 0, 0, 0, 0 }, CUiObjectFftLocal.spectrum(s), 0.001f);
	}

	@Test
	public void swashplateShowsHeightAndTiltOfTheServos() throws Exception {
		CUiObjectTsView ts = plot(CUiObjectTsView.class);
		set(30, 60);
		set(31, 60);
		set(32, 60);
		assertArrayEquals(new float[] { 60, 0, 0 }, ts.plate(), 0.01f);
		set(30, 100);
		set(31, -50);
		set(32, -50);
		assertArrayEquals(new float[] { 0, 0, 100 }, ts.plate(), 0.01f);
		// tilted forward: the marker at the front edge of the top view
		assertEquals(0xff0000, pixel(ts, 50, 100 - 42));
	}

	static String norm(IXMLElement x) {
		String s = x.getName() + new TreeMap<Object, Object>(x.getAttributes());
		for (Object c : x.getChildren())
			s += norm((IXMLElement) c);
		return s;
	}

	@Test
	public void plotsSurviveSaveConfigurationAndARestart() throws Exception {
		Vector<IXMLElement> shipped = new Vector<IXMLElement>();
		for (Object o : CXMLHelper.loadXML(new File("config.xml")).getChildrenNamed("UI_OBJECT"))
			if (((IXMLElement) o).getAttribute("Name", "").equals("Plots"))
				shipped = ((IXMLElement) o).getChildrenNamed("UI_OBJECT");
		CMainClass.config_path = "plots.xml";
		CMainClass.config_path_crypt = "plots.sec";
		Dialogs.edt(() -> CMainClass.frame.ButtonSaveConfig_actionPerformed(null));
		CMainFrame[] f = new CMainFrame[1];
		Dialogs.edt(() -> f[0] = new CMainFrame());
		Component[] p = plots(f[0]);
		assertEquals(8, p.length);
		for (int i = 0; i < 8; i++)
			assertEquals(norm(shipped.get(i)), norm(((UiObject) p[i]).getXML()));
		assertTrue(p[7] instanceof CUiObjectFftLocal);
		Dialogs.edt(() -> f[0].dispose());
	}
}

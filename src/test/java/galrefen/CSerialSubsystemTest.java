/*
 * Drives the whole program over socat pseudo-terminal pairs. start makes three pairs once, runs a
 * DeviceStandIn on the serial pair, deletes both saved-port files and opens the main frame. The
 * tests share that static state and rely on name order: a connects, b to d use the connection, e
 * stops the device, f writes raw frames into the device end and closes the port, g starts USB and
 * Bluetooth frames, and h runs a separate JVM. waitFor does all the polling, and choose arms the
 * Dialogs handler for the next port dialog.
 */
package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import device.DeviceStandIn;
import nativeserial.PortSelectDialog;

/**
 * The link with the device stand-in on socat pty pairs; the tests run in name order on the same
 * links.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CSerialSubsystemTest {
	/**
	 * Every socat process is kept here so that stop can destroy the links after the last test.
	 */
	static Vector<Process> socats = new Vector<Process>();
	/**
	 * Constructing Dialogs starts its watcher thread, so dialogs are closed from class load on;
	 * choose only swaps in a handler.
	 */
	static Dialogs dialogs = new Dialogs();
	static String serial, usb, bt;
	static DeviceStandIn device;
	static CMainFrame f;

	/** Starts a socat pty pair: the program's end ptys/NAMEpid (returned; up to 15 characters for
	 * nrjavaserial), the device's end that with "-dev" appended. */
	static String pair(String name) throws Exception {
		// The pid in the name keeps the links of parallel runs apart, e.g. "ttyS" under pid 4242
		// gives ptys/ttyS4242.
		final String p = new File("ptys", name + ProcessHandle.current().pid()).getAbsolutePath();
		new File("ptys").mkdirs();
		socats.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + p + "-dev", "pty,raw,echo=0,link=" + p).start());
		// socat creates its links some time after start, and a device opening the -dev file
		// earlier would fail.
		waitFor(() -> new File(p).exists() && new File(p + "-dev").exists());
		return p;
	}

	static DeviceStandIn device(String port, int... serial) {
		DeviceStandIn d = new DeviceStandIn(port + "-dev", serial);
		// The device runs its loop on its own thread until its running flag is cleared or a write
		// fails.
		new Thread(d).start();
		return d;
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, then asserts one last call, so a condition
		// that never holds fails the test.
		for (int i = 0; i < 100 && !c.call(); i++)
			Thread.sleep(100);
		assertTrue(c.call());
	}

	static boolean has(DeviceStandIn d, int id, int value) {
		// An id the device never stored gives null from the map, which equals turns into false
		// instead of throwing.
		return Integer.valueOf(value).equals(d.table.get(id));
	}

	static int value(int id) {
		return CParameter.getParameterFromId(id).value;
	}

	static Component find(Container c, Predicate<Component> p) {
		for (Component k : c.getComponents()) {
			// Depth first: a matching component is returned before its children are searched; null
			// comes back when nothing matches.
			Component t = p.test(k) ? k : (k instanceof Container) ? find((Container) k, p) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** The next port dialog: its list into listed, then port chosen. */
	static void choose(final String port, final Vector<Object> listed) {
		dialogs.handler = d -> {
			// The handler runs on the Dialogs thread, so it only reads the model there and does
			// the selection and the OK click on the Swing thread.
			final JList<?> list = (JList<?>) find(d, k -> k instanceof JList);
			for (int i = 0; i < list.getModel().getSize(); i++)
				listed.add(list.getModel().getElementAt(i));
			Dialogs.edt(() -> {
				list.setSelectedValue(port, false);
				((JButton) find(d, k -> k instanceof JButton && ((JButton) k).getText().equals("OK"))).doClick();
			});
			// true keeps Dialogs from disposing the dialog itself, since the OK click closes it.
			return true;
		};
	}

	@BeforeClass
	public static void start() throws Exception {
		serial = pair("ttyS");
		usb = pair("ttyACM");
		bt = pair("rfcomm");
		// Limits the ports that RXTX enumerates to the three links, in the order that test a
		// expects in the list.
		System.setProperty("gnu.io.rxtx.SerialPorts", serial + ":" + usb + ":" + bt);
		new File(PortSelectDialog.PORT_FILE).delete();
		new File("btport.txt").delete();
		device = device(serial, 21, 16, 2, 7, 120);
		// Set before the program starts, so the first read of register 20 already sees 0.
		device.table.put(20, 0);
		CMainClass.main(new String[0]);
		f = CMainClass.frame;
	}

	@AfterClass
	public static void stop() {
		for (Process p : socats)
			p.destroy();
	}

	@Test
	public void a_selectPortListsTheDevicesPortAndConnects() throws Exception {
		assertEquals("<none>", CMainFrame.LabelPort.getText());
		assertEquals("no Connection", f.LabelVerbindung.getText());
		Vector<Object> listed = new Vector<Object>();
		choose(serial, listed);
		// invokeLater returns at once; the connection is then awaited by polling.
		SwingUtilities.invokeLater(() -> f.MenuItemSelectPort.doClick());
		waitFor(() -> f.LabelVerbindung.getText().equals("connected"));
		assertEquals("[" + serial + ", " + usb + ", " + bt + "]", listed.toString());
		assertEquals(Color.green, f.LabelVerbindung.getBackground());
		assertEquals(serial, CMainFrame.LabelPort.getText());
		assertEquals(serial, PortSelectDialog.savedPort(PortSelectDialog.PORT_FILE));
		// The device stores each W it receives, so 999 = 1 shows the program wrote it after
		// connecting.
		waitFor(() -> has(device, 999, 1));
	}

	@Test
	public void b_valuesTheDeviceReportsReachTheParameters() throws Exception {
		// 20 = 0 read from the device hides the Expert tab that is bound to it
		waitFor(() -> !CMainFrameStartTest.panel(f, 1).isVisible() && value(514) == 120);
		final int speed = value(150);
		// The device streams 150 as 1800 + 200·sin over a 10 s period, so the value moves and
		// stays within 1600..2000.
		waitFor(() -> value(150) != speed && value(150) >= 1600 && value(150) <= 2000);
		assertTrue(f.jMenuError.isVisible());
	}

	@Test
	public void c_aValueSetInTheProgramReachesTheDevice() throws Exception {
		final Vector<String> texts = new Vector<String>();
		f.LabelAktiv.addPropertyChangeListener("text", e -> texts.add(e.getNewValue().toString().trim()));
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 1, 77)));
		// Two text changes are expected: one when sending starts and one when it ends.
		waitFor(() -> has(device, 1, 77) && texts.size() == 2);
		assertEquals("[sending data... please wait, ready]", texts.toString());
	}

	@Test
	public void d_handbookSends998Zero() throws Exception {
		device.table.put(998, 5);
		Dialogs.edt(() -> f.MenuItemHandbuch.doClick());
		waitFor(() -> has(device, 998, 0));
	}

	@Test
	public void e_aStoppedDeviceLosesTheLinkAndAValueTimesOut() throws Exception {
		// a value set before the link counts as lost waits for an acknowledgement
		device.running = false;
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 1, 78)));
		waitFor(() -> f.LabelAktiv.getText().trim().equals("Timeout!"));
		waitFor(() -> f.LabelVerbindung.getText().equals("no Connection"));
		assertEquals(Color.red, f.LabelVerbindung.getBackground());
	}

	@Test
	public void f_theParserDropsABadChecksumAndJoinsASplitFrame() throws Exception {
		try (FileOutputStream o = new FileOutputStream(serial + "-dev")) {
			// A frame is 0xA5, the command, a 2-byte id, a 2-byte value and the low byte of their
			// sum: 86 + 2 + 33 = 121. The increment makes it 122, a wrong checksum.
			byte[] b = {(byte) 0xA5, 'V', 0, 2, 0, 33, 'V' + 2 + 33};
			b[6]++;
			o.write(b);
			waitFor(() -> f.LabelAktiv.getText().trim().equals("Check sum error! Please check Connection!"));
			assertEquals(0, value(2));
			assertEquals("no Connection", f.LabelVerbindung.getText());
			b[6]--;
			// With the checksum restored to 121, the frame arrives in two writes 300 ms apart, so
			// the parser must join them.
			o.write(b, 0, 3);
			Thread.sleep(300);
			o.write(b, 3, 4);
			waitFor(() -> value(2) == 33 && f.LabelVerbindung.getText().equals("connected"));
		}
		// Closes the program's serial port before g starts the program again with -usb and -bt.
		CSerialSubsystem.getInstance().stopPort();
	}

	@Test
	public void g_usbAndBluetoothStartsConnectToTheDevice() throws Exception {
		// Each link gets its own device, with last serial registers 121 and 122.
		final DeviceStandIn du = device(usb, 21, 16, 2, 7, 121), db = device(bt, 21, 16, 2, 7, 122);
		CMainClass.main(new String[] {"-usb"});
		final CMainFrame fu = CMainClass.frame;
		waitFor(() -> fu.LabelVerbindung.getText().equals("connected") && has(du, 999, 1));
		assertEquals("USB", CMainFrame.LabelPort.getText());
		CUsbSubsystem.getInstance().stopPort();
		CMainClass.main(new String[] {"-bt"});
		final CMainFrame fb = CMainClass.frame;
		waitFor(() -> fb.LabelVerbindung.getText().equals("connected") && has(db, 999, 1));
		assertEquals("BT", CMainFrame.LabelPort.getText());
		// the port button opens the Bluetooth chooser: rfcomm ports only, the choice is kept
		Vector<Object> listed = new Vector<Object>();
		choose(bt, listed);
		SwingUtilities.invokeLater(() -> fb.ButtonSelectPort.doClick());
		waitFor(() -> bt.equals(PortSelectDialog.savedPort("btport.txt")));
		assertEquals("[" + bt + "]", listed.toString());
		waitFor(() -> fb.LabelVerbindung.getText().equals("connected") && CBluetoothSubsystem.getInstance().getPort() != null);
	}

	@Test
	public void h_aBlockedSerialNumberEndsTheProgram() throws Exception {
		String port = pair("ttyACMb");
		device(port, 21, 16, 1, 41, 97);
		// A child JVM with the same classpath sees only the new link and starts with -usb against
		// a device whose serial is 21,16,1,41,97.
		ProcessBuilder b = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "-Dgnu.io.rxtx.SerialPorts=" + port, "galrefen.CMainClass", "-usb");
		// no browser to be found: openUrl reports the page it was asked to open
		b.environment().put("PATH", "/nonexistent");
		Process p = b.redirectErrorStream(true).redirectOutput(new File("blocked.log")).start();
		// Returns false if the child is still running after 30 s; destroy follows either way so a
		// hung child does not outlive the test.
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		p.destroy();
		assertTrue(ended);
		assertEquals(0, p.exitValue());
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File("blocked.log").toPath())).contains("cannot open http://www.vendor.example/register_unit"));
	}
}

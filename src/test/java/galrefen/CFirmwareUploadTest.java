/*
 * Runs the firmware upload and the online-update selector through the main frame over a
 * pseudo-terminal pair. setUp starts socat with two linked ptys and opens both ends with RXTX. It
 * runs respond on a daemon thread at the device end and puts Link into every static
 * CSerialSubsystem field by reflection, so the program takes its port from Link and reports its
 * hold calls there. The dialog handler keeps the software selector in selector and feeds any file
 * chooser the volatile file. received, link.holds, refuse and storePaid are shared between the
 * test thread, the Swing thread, the responder and the store.
 */
package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import store.StoreStandIn;

/**
 * Firmware upload and the online store through the frame. The link is a socat pty pair: the
 * program's end stands in the serial subsystem (swapped for Link), the other end answers each
 * 'U' frame and keeps its record.
 */
public class CFirmwareUploadTest {
	/**
	 * checkRecord accepts every one of these records, and the upload test expects them to reach
	 * the device unchanged and in this order.
	 */
	static final String[] GOOD = { "S00600004844521B", "S10B01000102030405060708CF", "S10B0108090A0B0C0D0E0F1087", "S5030002FA", "S9030100FB" };
	static SerialPort prog;
	/**
	 * Its port starts out null, so the first upload reports "Port not Available" until the test
	 * sets link.port.
	 */
	static Link link = new Link();
	static Dialogs dialogs = new Dialogs();
	/**
	 * A Vector, so the responder thread can append while the test thread reads and clears it.
	 */
	static Vector<String> received = new Vector<String>();
	static volatile File file;
	static volatile boolean refuse;
	static volatile CSoftwareSelector selector;

	/**
	 * Overrides only getPort and holdTraffic; holds records each hold call in order, so one upload
	 * adds true and then false.
	 */
	static class Link extends CSerialSubsystem {
		volatile SerialPort port;
		Vector<Boolean> holds = new Vector<Boolean>();

		public SerialPort getPort() {
			return port;
		}

		public void holdTraffic(boolean hold) {
			holds.add(hold);
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		String dir = Files.createTempDirectory("pty").toString();
		// Both ends are raw with echo off, so the frames pass unchanged in both directions.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/prog", "pty,raw,echo=0,link=" + dir + "/dev").start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		// Waits up to 100 × 50 ms for socat to create the dev link.
		for (int i = 0; i < 100 && !new File(dir + "/dev").exists(); i++)
			Thread.sleep(50);
		// RXTX only finds the ports named in this property, so it must be set before either
		// getPortIdentifier call.
		System.setProperty("gnu.io.rxtx.SerialPorts", dir + "/prog:" + dir + "/dev");
		prog = (SerialPort) CommPortIdentifier.getPortIdentifier(dir + "/prog").open("test", 1000);
		SerialPort dev = (SerialPort) CommPortIdentifier.getPortIdentifier(dir + "/dev").open("test", 1000);
		// A daemon thread, so the endless responder does not keep the JVM running after the tests.
		Thread t = new Thread(() -> respond(dev));
		t.setDaemon(true);
		t.start();
		// Every static field of type CSerialSubsystem gets link; set(null, …) works only on static
		// fields.
		for (Field f : CSerialSubsystem.class.getDeclaredFields())
			if (f.getType() == CSerialSubsystem.class) {
				f.setAccessible(true);
				f.set(null, link);
			}
		dialogs.handler = d -> {
			if (d instanceof CSoftwareSelector)
				selector = (CSoftwareSelector) d;
			JFileChooser c = find(d, JFileChooser.class, null);
			if (c != null)
				SwingUtilities.invokeLater(() -> {
					c.setSelectedFile(file);
					c.approveSelection();
				});
			return d instanceof CSoftwareSelector || c != null;
		};
		CMainClass.main(new String[0]);
	}

	/** The device's end: answers 'A' (or 'N' when refusing) and the count so far. */
	static void respond(SerialPort dev) {
		// Reads frames made of 0xA5, 'U', a length n, n payload bytes and a checksum equal to the
		// low byte of 'U' + n + the payload bytes. Each frame gets a 7-byte reply: 0xA5, 'A' or
		// 'N', 0, k, 0, 0, c + k, where k is the number of frames received so far. For example,
		// the first accepted frame is answered with k = 1 and a last byte of 'A' + 1.
		try {
			InputStream in = dev.getInputStream();
			OutputStream out = dev.getOutputStream();
			while (true) {
				// Any byte pair other than 0xA5 then 'U' is skipped; when the first byte matches,
				// the second byte is consumed too.
				if (in.read() != 0xA5 || in.read() != 'U')
					continue;
				int n = in.read(), sum = 'U' + n;
				byte[] b = in.readNBytes(n);
				for (byte x : b)
					sum += x & 0xff;
				// Answers 'N' on a checksum mismatch or while refuse is set.
				int c = (sum & 0xff) == in.read() && !refuse ? 'A' : 'N';
				// The payload is recorded even when refused, so k keeps counting every frame.
				received.add(new String(b, "US-ASCII"));
				int k = received.size();
				out.write(new byte[] { (byte) 0xA5, (byte) c, 0, (byte) k, 0, 0, (byte) (c + k) });
				out.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A given text is compared only with the text of a JButton or a JTextField, so other types
	 * match only when text is null; no cast is made, so a wrong type just fails to match.
	 */
	static <T> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			String t = k instanceof JButton ? ((JButton) k).getText() : k instanceof JTextField ? ((JTextField) k).getText() : null;
			if (type.isInstance(k) && (text == null || text.equals(t)))
				return type.cast(k);
			T r = k instanceof Container ? find((Container) k, type, text) : null;
			if (r != null)
				return r;
		}
		return null;
	}

	/** Waits for a message that starts with text and returns it; clears the messages. */
	static String message(String text) throws Exception {
		// Polls up to 200 × 50 ms, about 10 seconds; the first hit clears every message, including
		// unrelated ones.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (String m : dialogs.messages)
				if (m.startsWith(text)) {
					dialogs.messages.clear();
					return m;
				}
		throw new AssertionError("no message " + text + " in " + dialogs.messages);
	}

	static void upload() {
		// Clicks the menu item later on the Swing thread and returns at once, so the outcome is
		// read through message.
		SwingUtilities.invokeLater(() -> CMainClass.frame.MenuItemUpload.doClick());
	}

	@Test
	public void recordChecks() {
		for (String r : GOOD)
			assertTrue(r, CUpdateHandler.checkRecord(r));
		// Each failing record changes one thing in the valid S5 record: the checksum, the count, a
		// digit, the type, or the length.
		assertFalse(CUpdateHandler.checkRecord("S5030002FB")); // checksum
		assertFalse(CUpdateHandler.checkRecord("S5040002FA")); // count
		assertFalse(CUpdateHandler.checkRecord("S50300X2FA")); // not hex
		assertFalse(CUpdateHandler.checkRecord("S4030002FA")); // type
		assertFalse(CUpdateHandler.checkRecord("S503FC")); // too short
	}

	@Test
	public void uploadThroughTheFrameAndTheStore() throws Exception {
		CMainFrame f = CMainClass.frame;
		assertTrue(f.MenuItemUpload.isVisible());
		upload();
		assertEquals("Port not Available", message("Port"));
		link.port = prog;

		String[] broken = GOOD.clone();
		broken[2] = broken[2].replace("1087", "1088");
		file = File.createTempFile("firmware", ".trec");
		Files.write(file.toPath(), String.join("\n", broken).getBytes());
		upload();
		assertEquals("Broken firmware record in line 3: " + broken[2], message("Broken"));
		// The broken record stops the upload before any frame reaches the device.
		assertTrue(received.isEmpty());

		// CRLF line ends are accepted as well as the LF used above.
		Files.write(file.toPath(), String.join("\r\n", GOOD).getBytes());
		upload();
		assertEquals("Firmware upload finished: 5 records sent", message("Firmware upload"));
		assertEquals(Arrays.asList(GOOD), received);
		assertEquals(Arrays.asList(true, false), link.holds);
		refuse = true;
		upload();
		assertEquals("Firmware upload failed at record 1 (line 1): the device refused it", message("Firmware upload"));
		// A refused upload still releases the hold, adding another true and false.
		assertEquals(Arrays.asList(true, false, true, false), link.holds);
		refuse = false;

		// the online update against the store stand-in
		System.setProperty("galrefen.store.port", "" + new StoreStandIn(0) {
			protected boolean paid(String serial) {
				return storePaid;
			}
		}.getPort());
		System.setProperty("galrefen.store.host", "127.0.0.1");
		Dialogs.edt(() -> f.stateChanged(2));
		JTable table = open(f);
		// The serial and version fields are filled from the adjustments made in open.
		assertTrue(find(selector, JTextField.class, "123456789a") != null && find(selector, JTextField.class, "5.0.3") != null);
		Dialogs.edt(() -> table.setRowSelectionInterval(1, 1));
		// Load stays disabled while the store reports the firmware unpaid.
		assertFalse(find(selector, JButton.class, "Load!").isEnabled());
		Dialogs.edt(() -> find(selector, JButton.class, "Shop ...").doClick());
		Dialogs.edt(() -> find(selector, JButton.class, "Infos...").doClick());
		Dialogs.edt(() -> selector.dispose());

		// Cleared so that received counts only the store-loaded upload.
		received.clear();
		storePaid = true;
		JTable paid = open(f);
		Dialogs.edt(() -> paid.setRowSelectionInterval(1, 1));
		Dialogs.edt(() -> find(selector, JButton.class, "Load!").doClick());
		assertEquals("Firmware upload finished: 6 records sent", message("Firmware upload"));
		assertTrue(received.get(0).startsWith("S0") && received.get(5).startsWith("S9"));

		storePaid = false;
		// Row 0 with storePaid false must report the error instead of uploading.
		Dialogs.edt(() -> paid.setRowSelectionInterval(0, 0));
		Dialogs.edt(() -> find(selector, JButton.class, "Load!").doClick());
		message("Error at loading Firmware: firmware not paid");
	}

	/** what the store stand-in answers: only this test sets it paid */
	static volatile boolean storePaid = false;

	/** Opens Online Update and feeds it the device's version and serial; returns its table. */
	static JTable open(CMainFrame f) throws Exception {
		// Reset, so the wait below sees the selector opened by this call.
		selector = null;
		SwingUtilities.invokeLater(() -> f.MenuItemOnlineUpdate.doClick());
		for (int i = 0; i < 100 && selector == null; i++)
			Thread.sleep(50);
		Thread.sleep(1000); // the store's INIT
		Dialogs.edt(() -> {
			// Sets 109, 499 and 510 to 514. Since i runs from 0 to 9, each of 510 to 514 is set
			// twice with 0x12 + 0x22 × (i mod 5); for example, 512 gets 0x56.
			CParameter.adjustParameter(new CAdjustment(0, 109, 0x50));
			CParameter.adjustParameter(new CAdjustment(0, 499, 3));
			for (int i = 0; i < 10; i++)
				CParameter.adjustParameter(new CAdjustment(0, 510 + i % 5, 0x12 + 0x22 * (i % 5)));
		});
		JTable t = find(selector, JTable.class, null);
		// Waits up to 5 seconds for the selector's table to reach three rows.
		for (int i = 0; i < 100 && t.getRowCount() < 3; i++)
			Thread.sleep(50);
		assertEquals(3, t.getRowCount());
		return t;
	}
}

/*
 * Serves a line-based XML exchange on the loopback address, one thread per accepted socket. Each
 * connection first gets an INIT element carrying the current time and a random hex reference, from
 * which serve derives the Authenticate value it expects. Every request needs a serial of ten
 * lowercase hex digits. GET_SOFTWARE with a matching Authenticate gets one ROW per entry of
 * VERSIONS. USER_FIRMWARE gets S-record text from image only when paid returns true, and otherwise
 * an ERROR child; anything else gets an ERROR.
 */
package store;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import galrefen.CStringKrypter;
import galrefen.CTcpConnection;
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Stand-in for the vendor's online store (a billing service that cannot be had here), speaking
 * CTcpConnection's framing on 127.0.0.1, port galrefen.store.port (default 8085). On connect it
 * sends INIT (Date, Ref); it answers GET_SOFTWARE (checked Authenticate, content the serial)
 * with RESULT/SET of the rows for that serial and USER_FIRMWARE with an ERROR, as nothing is
 * paid. Only a test, overriding {@link #paid}, makes it answer paid: then the rows are installed
 * and USER_FIRMWARE carries an S-record image made here.
 */
public class StoreStandIn implements Runnable {
	static final String[] VERSIONS = { "5.1.0", "5.2.0", "5.3.0" };
	final ServerSocket server;

	public StoreStandIn(int port) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "store");
		t.setDaemon(true);
		t.start();
	}

	/** Nothing is paid here; a test overrides this. */
	protected boolean paid(String serial) {
		return false;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		StoreStandIn s = new StoreStandIn(Integer.getInteger("galrefen.store.port", 8085));
		System.out.println("Store stand-in on 127.0.0.1:" + s.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	public void run() {
		while (true) {
			try {
				final Socket s = server.accept();
				new Thread(() -> serve(s)).start();
			} catch (Exception e) {
				return;
			}
		}
	}

	void serve(Socket s) {
		try (Socket c = s) {
			Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String ref = Integer.toHexString(new Random().nextInt());
			IXMLElement init = new XMLElement("INIT");
			init.setAttribute("Date", date);
			init.setAttribute("Ref", ref);
			out.write(CTcpConnection.line(init));
			out.flush();
			String key = "user:" + new CStringKrypter("DES", "<key-prefix>" + date + "<key-suffix>").encrypt(ref);
			String line;
			while ((line = in.readLine()) != null) {
				IXMLElement q = CTcpConnection.parse(line);
				IXMLElement a = new XMLElement(q.getName());
				String serial = q.getName().equals("GET_SOFTWARE") ? q.getContent() : q.getAttribute("Serial", "");
				if (!serial.matches("[0-9a-f]{10}"))
					a = error("unknown serial");
				else if (q.getName().equals("GET_SOFTWARE")) {
					if (!key.equals(q.getAttribute("Authenticate", "")))
						a = error("not authenticated");
					else
						a = rows(serial);
				} else if (!q.getName().equals("USER_FIRMWARE"))
					a = error("unknown request");
				else if (paid(serial))
					a.setContent(image(q.getAttribute("Option", 0)));
				else
					a.addChild(error("firmware not paid for serial " + serial));
				out.write(CTcpConnection.line(a));
				out.flush();
			}
		} catch (Exception e) {
			System.out.println("store: " + e);
		}
	}

	static IXMLElement error(String text) {
		IXMLElement e = new XMLElement("ERROR");
		e.setContent(text);
		return e;
	}

	IXMLElement rows(String serial) {
		IXMLElement result = new XMLElement("RESULT");
		IXMLElement set = new XMLElement("SET");
		result.addChild(set);
		for (int i = 0; i < VERSIONS.length; i++) {
			IXMLElement r = new XMLElement("ROW");
			r.setAttribute("version", VERSIONS[i]);
			r.setAttribute("firmware_description", "<b>Firmware " + VERSIONS[i] + "</b><br>for the controller " + serial);
			r.setAttribute("installed", paid(serial) ? "1" : "0");
			r.setAttribute("option_visible", "1");
			r.setAttribute("index_dev_option", "" + (i + 1));
			r.setAttribute("icon", StoreStandIn.class.getResource("/galrefen/upload.gif").toString());
			r.setAttribute("device_icon", StoreStandIn.class.getResource("/galrefen/heli.png").toString());
			r.setAttribute("drupal_node", "firmware/" + VERSIONS[i] + "-en,firmware/" + VERSIONS[i] + "-de");
			r.setAttribute("stabitype", "0");
			set.addChild(r);
		}
		return result;
	}

	/** A small S-record image: header, four data records of 16 bytes, end record. */
	static String image(int option) {
		StringBuilder b = new StringBuilder(record(0, 0, ("option " + option).getBytes()));
		for (int a = 0; a < 64; a += 16) {
			byte[] d = new byte[16];
			for (int i = 0; i < 16; i++)
				d[i] = (byte) (option * 7 + a + i);
			b.append(record(1, 0x1000 + a, d));
		}
		return b.append(record(9, 0x1000, new byte[0])).toString();
	}

	static String record(int type, int addr, byte[] d) {
		int n = d.length + 3, sum = n + (addr >> 8) + (addr & 0xff);
		StringBuilder s = new StringBuilder(String.format("S%d%02X%04X", type, n, addr));
		for (byte x : d) {
			s.append(String.format("%02X", x & 0xff));
			sum += x & 0xff;
		}
		return s.append(String.format("%02X\n", ~sum & 0xff)).toString();
	}
}

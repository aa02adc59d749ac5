/*
 * Connects a socket to the store on a daemon thread started by the constructor. It then reads
 * newline-terminated lines, parses each one as an XML element and hands it to every listener on
 * the Swing thread. send writes one element per line, with carriage returns and line feeds turned
 * into character references so that a message never spans two lines. When the stream ends or
 * fails, the connection closes and the listeners get ConnectionClosed, also on the Swing thread.
 */
package galrefen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

/**
 * XML-Nachrichten ueber TCP zum Shop, eine Nachricht je Zeile (Zeilenenden im Text als &amp;#10;).
 * Port: System-Property galrefen.store.port (Vorgabe 8085); galrefen.store.host ersetzt den Host.
 * Die Beobachter hoeren die Nachrichten und das Ende der Verbindung im Swing-Thread.
 */
public class CTcpConnection implements Runnable {
	private String host;
	private int port;
	private Socket socket;
	private Writer out;
	private volatile boolean closed = false;
	private Vector<ITcpDataListener> listeners = new Vector<ITcpDataListener>();

	public CTcpConnection(String host_) {
		// The galrefen.store.host property, if set, wins over the host given by the caller; the
		// port defaults to 8085.
		host = System.getProperty("galrefen.store.host", host_);
		port = Integer.getInteger("galrefen.store.port", 8085);
		Thread t = new Thread(this, "TCP " + host);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		try {
			Socket s = new Socket(host, port);
			// This runs under the same lock as close. A close that comes while the connection is
			// still being made therefore either finds the socket and closes it, or sets closed
			// before this check so that the socket is closed here.
			synchronized (this) {
				socket = s;
				out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				if (closed)
					s.close();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				// A line that does not parse throws, which ends the read loop and closes the
				// connection.
				final IXMLElement xml = parse(line);
				SwingUtilities.invokeLater(() -> {
					// The listeners are copied, so a listener may remove itself during its
					// callback.
					for (ITcpDataListener l : new Vector<ITcpDataListener>(listeners))
						l.XMLDataChanged(xml);
				});
			}
		} catch (Exception e) {
			// After close() the blocked readLine fails as expected, so only failures that happen
			// while the connection is still open are printed.
			if (!closed)
				System.out.println("Store connection to " + host + ":" + port + ": " + e);
		}
		close();
		SwingUtilities.invokeLater(() -> {
			for (ITcpDataListener l : new Vector<ITcpDataListener>(listeners))
				l.ConnectionClosed();
		});
	}

	public static IXMLElement parse(String line) throws Exception {
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
		parser.setReader(StdXMLReader.stringReader(line));
		return (IXMLElement) parser.parse();
	}

	public static String line(IXMLElement xml) throws Exception {
		StringWriter w = new StringWriter();
		new XMLWriter(w).write(xml, false);
		// For example, a text of "a", line feed, "b" goes out as "a&#10;b" followed by a single
		// "\n" that ends the message.
		return w.toString().replace("\r", "&#13;").replace("\n", "&#10;") + "\n";
	}

	public synchronized void send(IXMLElement xml) {
		try {
			out.write(line(xml));
			out.flush();
		} catch (Exception e) {
			System.out.println("Store connection: cannot send " + xml.getName() + ": " + e);
		}
	}

	public synchronized void close() {
		// The flag is set before the socket is closed, so the read thread's catch sees it and
		// prints nothing.
		closed = true;
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
	}

	public void addDataListener(ITcpDataListener listener) {
		listeners.add(listener);
	}

	public void removeDataListener(ITcpDataListener listener) {
		listeners.remove(listener);
	}
}

package galrefen;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nativeserial.PortSelectDialog;

/**
 * Verbindung zum Geraet ueber die serielle Schnittstelle (gnu.io). USB und Bluetooth
 * (CUsbSubsystem, CBluetoothSubsystem) erben alles und waehlen nur ihren Port anders.
 * <p/>
 * The link protocol (the same on the serial, USB and Bluetooth ports), 19200 baud 8N1:
 * <pre>
 * frame:    0xA5 | cmd | id_hi | id_lo | val_hi | val_lo | csum
 *           id: parameter number, val: 16-bit signed value, both big-endian;
 *           csum = (cmd + id_hi + id_lo + val_hi + val_lo) &amp; 0xff
 * 'W' program -> device  set parameter id to val; the device answers 'A' with the same id/val
 * 'R' program -> device  read parameter id; the device answers 'V' (nothing for a parameter
 *                        it does not hold)
 * 'V' device -> program  parameter id has value val (answers, status repeats, streams, bursts)
 * 'A' device -> program  acknowledges a 'W'
 * firmware upload (normal traffic held):
 *           0xA5 | 'U' | n | n ASCII bytes: one S-record line without line end | csum
 *           csum = ('U' + n + the n bytes) &amp; 0xff; the device checks the frame and the
 *           record's own S-record checksum and answers 'A' (good) or 'N' (bad), id = the
 *           number of records received so far (an S0 record starts the count anew), val = 0.
 *           From the first record until 3 s after the last the device sends nothing else
 *           (frames already on the way may still arrive before the first answer).
 * </pre>
 * The link counts as established on the first good frame from the device (state 2) and lost
 * after 3 s without one (state 1). Every adjustment that the subsystem did not make itself is
 * sent as 'W' (stateActive 0, then 1 when all are acknowledged, 2 when an acknowledgement does
 * not come within 1 s); a frame with a wrong checksum gives stateActive 3. One made while the
 * link is down is kept, not counted. Once established, the subsystem writes each kept value
 * with 'W' and reads every other parameter with 'R'. While the port is open it reads 109 once a
 * second, so the device knows that the program is there: the device takes a frame after 3 s
 * without one as a new connect.
 */
public class CSerialSubsystem implements ValueChangeListener, Runnable {
	private static CSerialSubsystem instance = new CSerialSubsystem();

	/** Datei im Home-Verzeichnis mit dem gewaehlten Port; null: keine Wahl */
	String nameFile = PortSelectDialog.PORT_FILE;
	/** Namensteile der Ports, die ohne Wahl genommen werden; leer: nur der gewaehlte */
	String[] kinds = {};

	private int myId = ++CUiObjectParameter.id_count;
	private Vector listeners = new Vector();
	private SerialPort port;
	private String portName;
	private Thread thread;
	private boolean held, established;
	private int unacked, pos;
	private int[] frame = new int[7];
	/** Werte, die ohne Verbindung gesetzt wurden: Parameter -> Wert */
	private HashMap<Integer, Integer> unsent = new HashMap<Integer, Integer>();
	private long lastFrame, lastSend, lastTry, lastPoll;

	CSerialSubsystem() {
		CParameter.addGlobalListener(this, myId);
	}

	public static CSerialSubsystem getInstance() {
		return instance;
	}

	public void addStateListener(ISerialStateListener listener) {
		listeners.add(listener);
	}

	/**
	 * Oeffnet den gewaehlten Port (sonst den ersten passenden); ohne Port Zustand 4.
	 */
	public synchronized void startPort() {
		Vector<String> ports = PortSelectDialog.ports();
		String saved = (nameFile == null) ? "" : PortSelectDialog.savedPort(nameFile);
		portName = ports.contains(saved) ? saved : null;
		for (String k : kinds)
			for (String p : ports)
				if (portName == null && p.contains(k))
					portName = p;
		if (portName == null)
			fire(false, 4);
		else
			open();
		if (thread == null) {
			thread = new Thread(this, "link");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public synchronized void stopPort() {
		portName = null;
		close();
	}

	public SerialPort getPort() {
		return port;
	}

	public String getOpenPortName() {
		return (port != null) ? port.getName() : "<none>";
	}

	/**
	 * While held, the subsystem neither reads nor writes its port, so that the firmware upload
	 * can use the port's streams; a held link reports neither a timeout nor a lost link.
	 */
	public synchronized void holdTraffic(boolean hold) {
		held = hold;
	}

	private void open() {
		lastTry = System.currentTimeMillis();
		try {
			SerialPort p = (SerialPort) CommPortIdentifier.getPortIdentifier(portName).open("galrefen", 1000);
			p.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			port = p;
			pos = 0;
			// the frame shows the name of the serial port only
			if (this == instance)
				fire(false, 3);
		} catch (Exception e) {
			// fehlt oder belegt: wird jede Sekunde neu versucht
		}
	}

	private void close() {
		if (port != null)
			port.close();
		port = null;
		if (established) {
			established = false;
			fire(false, 1);
		}
	}

	private void fire(final boolean active, final int state) {
		final Vector all = new Vector(listeners);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < all.size(); i++)
					if (active)
						((ISerialStateListener) all.get(i)).stateActive(state);
					else
						((ISerialStateListener) all.get(i)).stateChanged(state);
			}
		});
	}

	public void newValue(CAdjustment adjustment) {
		if (adjustment.getSourceID() != myId)
			send('W', adjustment.getParameter(), adjustment.getValue());
	}

	private synchronized void send(int cmd, int id, int val) {
		if (held)
			return;
		if (cmd == 'W') {
			if (!established) {
				unsent.put(id, val);
				return;
			}
			if (unacked++ == 0)
				fire(true, 0);
			lastSend = System.currentTimeMillis();
		}
		if (port == null)
			return;
		int[] f = {cmd, (id >> 8) & 0xff, id & 0xff, (val >> 8) & 0xff, val & 0xff};
		byte[] b = new byte[7];
		b[0] = (byte) 0xA5;
		for (int i = 0; i < 5; i++) {
			b[i + 1] = (byte) f[i];
			b[6] += f[i];
		}
		try {
			port.getOutputStream().write(b);
		} catch (IOException e) {
			close();
		}
	}

	/**
	 * Liest den Port ohne zu blockieren, prueft die Zeiten und oeffnet einen verlorenen Port neu.
	 */
	public void run() {
		byte[] buf = new byte[256];
		while (true) {
			synchronized (this) {
				long now = System.currentTimeMillis();
				if (held)
					lastFrame = lastSend = now;
				else if (port != null)
					try {
						InputStream in = port.getInputStream();
						int n = in.available();
						if (n > 0)
							parse(buf, in.read(buf, 0, Math.min(n, buf.length)));
						if (now - lastPoll >= 1000) {
							lastPoll = now;
							send('R', 109, 0);
						}
					} catch (IOException e) {
						close();
					}
				else if (portName != null && now - lastTry >= 1000)
					open();
				if (established && now - lastFrame > 3000) {
					established = false;
					fire(false, 1);
				}
				if (unacked > 0 && now - lastSend > 1000) {
					unacked = 0;
					fire(true, 2);
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Sucht die Rahmen in den gelesenen Bytes; ein Rahmen darf ueber mehrere Lesevorgaenge
	 * verteilt ankommen.
	 */
	private void parse(byte[] buf, int n) {
		for (int i = 0; i < n; i++) {
			int b = buf[i] & 0xff;
			if (pos == 0 && b != 0xA5)
				continue;
			frame[pos++] = b;
			if (pos < 7)
				continue;
			pos = 0;
			if (((frame[1] + frame[2] + frame[3] + frame[4] + frame[5]) & 0xff) != frame[6]) {
				fire(true, 3);
				continue;
			}
			lastFrame = System.currentTimeMillis();
			if (!established) {
				established = true;
				fire(false, 2);
				for (int p = 0; p < CParameter.allParameter.size(); p++) {
					int par = ((CParameter) CParameter.allParameter.get(p)).id;
					Integer kept = unsent.remove(par);
					send((kept != null) ? 'W' : 'R', par, (kept != null) ? kept : 0);
				}
			}
			final int id = (frame[2] << 8) | frame[3];
			final int val = (short) ((frame[4] << 8) | frame[5]);
			if (frame[1] == 'V')
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						CParameter.adjustParameter(new CAdjustment(myId, id, val));
					}
				});
			if (frame[1] == 'A' && unacked > 0 && --unacked == 0)
				fire(true, 1);
		}
	}
}

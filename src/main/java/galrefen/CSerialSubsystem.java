package galrefen;

import gnu.io.SerialPort;

/**
 * Skeleton until issue 3 "Serial link to the device, and the device stand-in" fills it.
 * <p/>
 * The link protocol (the same on the serial, USB and Bluetooth ports), 19200 baud 8N1:
 * <pre>
 * frame:    0xA5 | cmd | id_hi | id_lo | val_hi | val_lo | csum
 *           id: parameter number, val: 16-bit signed value, both big-endian;
 *           csum = (cmd + id_hi + id_lo + val_hi + val_lo) &amp; 0xff
 * 'W' program -> device  set parameter id to val; the device answers 'A' with the same id/val
 * 'R' program -> device  read parameter id; the device answers 'V'
 * 'V' device -> program  parameter id has value val (answers, status repeats, streams, bursts)
 * 'A' device -> program  acknowledges a 'W'
 * firmware upload (normal traffic held):
 *           0xA5 | 'U' | n | n ASCII bytes: one S-record line without line end | csum
 *           csum = ('U' + n + the n bytes) &amp; 0xff; the device checks the frame and the
 *           record's own S-record checksum and answers 'A' (good) or 'N' (bad), id = the
 *           number of records received so far, val = 0
 * </pre>
 * The link counts as established on the first good frame from the device (state 2) and lost
 * after 3 s without one (state 1). Every adjustment that the subsystem did not make itself is
 * sent as 'W' (stateActive 0, then 1 when all are acknowledged, 2 when an acknowledgement does
 * not come within 1 s); a frame with a wrong checksum gives stateActive 3. Once established,
 * the subsystem reads every parameter with 'R'.
 */
public class CSerialSubsystem {
	private static CSerialSubsystem instance = new CSerialSubsystem();

	public static CSerialSubsystem getInstance() {
		return instance;
	}

	public void addStateListener(ISerialStateListener listener) {
	}

	public void startPort() {
	}

	public void stopPort() {
	}

	public SerialPort getPort() {
		return null;
	}

	/**
	 * While held, the subsystem neither reads nor writes its port, so that the firmware upload
	 * can use the port's streams.
	 */
	public void holdTraffic(boolean hold) {
	}

	public String getOpenPortName() {
		return "<none>";
	}
}

package galrefen;

import gnu.io.SerialPort;

/**
 * Skeleton until issue 3 "Serial link to the device, and the device stand-in" fills it.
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

	public String getOpenPortName() {
		return "<none>";
	}
}

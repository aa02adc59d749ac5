package galrefen;

import gnu.io.SerialPort;

/**
 * Skeleton until issue 3 "Serial link to the device, and the device stand-in" fills it.
 */
public class CUsbSubsystem {
	private static CUsbSubsystem instance = new CUsbSubsystem();

	public static CUsbSubsystem getInstance() {
		return instance;
	}

	public void addStateListener(ISerialStateListener listener) {
	}

	public void startPort() {
	}

	public SerialPort getPort() {
		return null;
	}

	/**
	 * See CSerialSubsystem.holdTraffic.
	 */
	public void holdTraffic(boolean hold) {
	}
}

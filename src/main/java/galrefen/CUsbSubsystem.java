package galrefen;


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
}

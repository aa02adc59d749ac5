package galrefen;


/**
 * Skeleton until issue 3 "Serial link to the device, and the device stand-in" fills it.
 */
public class CBluetoothSubsystem {
	private static CBluetoothSubsystem instance = new CBluetoothSubsystem();

	public static CBluetoothSubsystem getInstance() {
		return instance;
	}

	public void addStateListener(ISerialStateListener listener) {
	}

	public void startPort() {
	}
}

package galrefen;

/**
 * Verbindung ueber Bluetooth: das Protokoll von CSerialSubsystem auf dem in CBTSelector
 * gewaehlten rfcomm-Port (gemerkt in btport.txt), ohne Wahl auf dem ersten rfcomm-Port.
 */
public class CBluetoothSubsystem extends CSerialSubsystem {
	private static CBluetoothSubsystem instance = new CBluetoothSubsystem();

	CBluetoothSubsystem() {
		nameFile = "btport.txt";
		kinds = new String[] {"rfcomm"};
	}

	public static CBluetoothSubsystem getInstance() {
		return instance;
	}
}

package galrefen;

/**
 * Verbindung ueber USB: das Protokoll von CSerialSubsystem (auch getPort und holdTraffic) auf
 * dem ersten Port, dessen Name ttyACM oder ttyUSB enthaelt; eine Wahl wird nicht gemerkt.
 */
public class CUsbSubsystem extends CSerialSubsystem {
	private static CUsbSubsystem instance = new CUsbSubsystem();

	CUsbSubsystem() {
		nameFile = null;
		kinds = new String[] {"ttyACM", "ttyUSB"};
	}

	public static CUsbSubsystem getInstance() {
		return instance;
	}
}

package galrefen;

import java.io.File;
import javax.swing.JFrame;
import gnu.io.SerialPort;

/**
 * Skeleton until issue 8 "Firmware upload and the online store" fills it.
 */
public class CUpdateHandler {
	public CUpdateHandler(SerialPort port, File file, JFrame parent) {
	}

	public CUpdateHandler(SerialPort port, String firmware, JFrame parent) {
	}
}

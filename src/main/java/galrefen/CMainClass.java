/*
 * Program entry point: reads the command-line switches into the static flags, builds and centres
 * the main window, then opens one device connection. When several switches are given, Bluetooth
 * wins over USB, and USB wins over the plain serial port.
 */
package galrefen;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Startet das Programm aus dem aktuellen Verzeichnis (dem Home-Verzeichnis).
 * <p/>
 * Aufruf: [datei.vbr] [-usb] [-bt] [-presets] [-notabs]
 */
public class CMainClass {

	public static String home_path = ".";
	public static String config_path = "config.xml";
	public static String config_path_crypt = "config.sec";
	/** Parameterdatei, die beim Start geladen wird */
	public static String autoload_path = null;
	public static boolean UseUsb = false;
	public static boolean UseBluetooth = false;
	public static boolean UsePresets = false;
	public static boolean NoTabs = false;
	/** Pruefsumme der Sprachdatei (siehe l), 0 ohne Sprachdatei */
	public static int lang_csum = 0;
	public static CMainFrame frame;

	public static void main(String[] args) {
		// Switches are matched ignoring case. Any argument ending in .vbr becomes the autoload
		// file, the last such argument winning, and all other arguments are ignored.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-usb"))
				UseUsb = true;
			else if (args[i].equalsIgnoreCase("-bt"))
				UseBluetooth = true;
			else if (args[i].equalsIgnoreCase("-presets"))
				UsePresets = true;
			else if (args[i].equalsIgnoreCase("-notabs"))
				NoTabs = true;
			else if (args[i].toLowerCase().endsWith(".vbr"))
				autoload_path = args[i];
		}
		frame = new CMainFrame();
		frame.validate();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = frame.getSize();
		// Each coordinate is clamped at 0, so a window larger than the screen starts at the
		// top-left corner instead of off-screen.
		frame.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
		frame.setVisible(true);
		if (UseBluetooth)
			CBluetoothSubsystem.getInstance().startPort();
		else if (UseUsb)
			CUsbSubsystem.getInstance().startPort();
		else
			CSerialSubsystem.getInstance().startPort();
	}
}

package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import nativeserial.PortSelectDialog;

/**
 * Wahl des Bluetooth-Ports (rfcomm); die Wahl wird gemerkt und startet die Verbindung neu.
 */
public class CBTSelector extends PortSelectDialog {
	public CBTSelector(JFrame parent) {
		super(parent, CBluetoothSubsystem.getInstance().nameFile, "rfcomm");
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CBluetoothSubsystem.getInstance().stopPort();
				CBluetoothSubsystem.getInstance().startPort();
			}
		});
	}
}

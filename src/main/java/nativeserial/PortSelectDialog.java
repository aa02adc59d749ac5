package nativeserial;

import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Skeleton until issue 3 "Serial link to the device, and the device stand-in" fills it.
 */
public class PortSelectDialog extends JDialog {
	public void addActionListener(ActionListener listener) {
	}
}

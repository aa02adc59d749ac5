package galrefen;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Skeleton until issue 3 "Serial link to the device, and the device stand-in" fills it.
 */
public class CBTSelector extends JDialog {
	public CBTSelector(JFrame parent) {
	}
}

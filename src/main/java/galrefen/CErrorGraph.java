package galrefen;

import java.util.Vector;
import javax.swing.JLabel;
import net.n3.nanoxml.IXMLElement;

/**
 * Skeleton until issue 7 "The event log" fills it.
 */
public class CErrorGraph extends JLabel {
	public void setData(Vector errors, IXMLElement descriptions) {
	}

	public void setTimeAll() {
	}

	public void setTime(int min, int max) {
	}
}

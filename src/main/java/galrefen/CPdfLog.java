package galrefen;

import java.io.File;
import java.util.Vector;

/**
 * Skeleton until issue 7 "The event log" fills it.
 */
public class CPdfLog {
	public CPdfLog(Vector events, File file) {
	}
}

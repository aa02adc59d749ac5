package galrefen;

/**
 * Beobachter fuer den Zustand der Verbindung zum Geraet.
 */
public interface ISerialStateListener {
	/**
	 * @param state 1 connection lost, 2 established, 3 port open, 4 no port
	 */
	public void stateChanged(int state);

	/**
	 * @param state 0 sending, 1 ready, 2 timeout, 3 checksum error
	 */
	public void stateActive(int state);
}

package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * Beobachter einer CTcpConnection. Beide Aufrufe kommen im Swing-Thread.
 */
public interface ITcpDataListener {
	/**
	 * Eine XML-Nachricht ist angekommen.
	 */
	public void XMLDataChanged(IXMLElement XMLData);

	/**
	 * Die Verbindung ist beendet oder kam nicht zustande.
	 */
	public void ConnectionClosed();
}

package galrefen;

import net.n3.nanoxml.IXMLElement;

/**
 * Skeleton until issue 8 "Firmware upload and the online store" fills it.
 */
public class CTcpConnection {
	public CTcpConnection(String host) {
	}

	public void send(IXMLElement xml) {
	}

	public void close() {
	}

	public void addDataListener(ITcpDataListener listener) {
	}

	public void removeDataListener(ITcpDataListener listener) {
	}
}

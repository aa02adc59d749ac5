package galrefen;


/**
 * Skeleton until issue 8 "Firmware upload and the online store" fills it.
 */
public class CStringKrypter {
	public CStringKrypter(String algorithm, String key) {
	}

	public String encrypt(String text) throws Exception {
		throw new Exception("not yet");
	}
}

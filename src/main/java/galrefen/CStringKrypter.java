package galrefen;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Verschluesselt Texte (z.B. das Authenticate-Attribut an den Shop) mit dem angegebenen
 * Verfahren ("DES"); der Schluessel sind die Bytes des Schluesseltextes, das Ergebnis Base64.
 */
public class CStringKrypter {
	private Cipher cipher;

	public CStringKrypter(String algorithm, String key) throws Exception {
		SecretKey k = SecretKeyFactory.getInstance(algorithm).generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
		cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, k);
	}

	public String encrypt(String text) throws Exception {
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}

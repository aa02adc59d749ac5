/*
 * Reads and writes NanoXML trees, either as plain files or in the encrypted form. The plain
 * methods stream the file through parse and write. The encrypted ones hold the whole file in
 * memory and run it through AES in one step. write always emits UTF-8 with an XML declaration, so
 * loading reads back whatever saving produced, and duplicateXML relies on that round trip.
 */
package galrefen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

/**
 * Lesen und Schreiben von XML-Dateien, auch in der verschluesselten Form (.sec) der
 * Konfiguration und der Plugins: das XML, mit AES verschluesselt.
 */
public class CXMLHelper {

	/**
	 * 16 ASCII bytes make a 128-bit AES key. Load and save share it, so a saved .sec file reads
	 * back.
	 */
	private static final SecretKeySpec SEC_KEY = new SecretKeySpec("galrefen.config.".getBytes(StandardCharsets.US_ASCII), "AES");

	public static IXMLElement loadXML(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return parse(in);
		}
	}

	public static void saveXML(File file, IXMLElement xml) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			write(out, xml);
		}
	}

	public static IXMLElement loadXMLcrypt(File file) throws Exception {
		// Input that does not decrypt to correctly padded data throws a GeneralSecurityException,
		// passed on to the caller.
		return parse(new ByteArrayInputStream(crypt(Cipher.DECRYPT_MODE, Files.readAllBytes(file.toPath()))));
	}

	public static void saveXMLcrypt(File file, IXMLElement xml) throws IOException {
		// The XML is built in memory first, so the file is only written once encryption has
		// succeeded; crypto errors are wrapped to fit the IOException signature.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, xml);
		try {
			Files.write(file.toPath(), crypt(Cipher.ENCRYPT_MODE, out.toByteArray()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Eine tiefe Kopie des Elements
	 */
	public static IXMLElement duplicateXML(IXMLElement xml) {
		// The copy is written out and parsed again, so it shares no element objects with the
		// original. Checked exceptions become unchecked, so callers need no try.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			write(out, xml);
			return parse(new ByteArrayInputStream(out.toByteArray()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
		// ECB with PKCS5 padding uses no IV; equal input gives equal output, padded to a multiple
		// of 16 bytes.
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, SEC_KEY);
		return c.doFinal(data);
	}

	private static IXMLElement parse(InputStream in) throws Exception {
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
		parser.setReader(new StdXMLReader(in));
		return (IXMLElement) parser.parse();
	}

	private static void write(OutputStream out, IXMLElement xml) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		new XMLWriter(w).write(xml, true);
		// Only flushes: the stream belongs to the caller. The flush is needed so toByteArray or
		// close sees every character.
		w.flush();
	}
}

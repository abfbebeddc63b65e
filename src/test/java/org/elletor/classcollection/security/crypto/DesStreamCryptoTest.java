/*
 * Round-trips bytes through DesStreamCrypto over in-memory streams. One test uses a generated key
 * that is saved to a file and loaded back. The other uses keys derived from passwords.
 */
package org.elletor.classcollection.security.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesStreamCryptoTest {

	/**
	 * Longer than the 8-byte DES block, so more than one block is processed.
	 */
	static final byte[] TEXT = "A text that is longer than one block of DES".getBytes();

	@TempDir
	File dir;

	private static byte[] run(boolean encrypt, AbstractStreamCrypto c, byte[] in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (encrypt) {
			c.encrypt(new ByteArrayInputStream(in), out);
		} else {
			c.decrypt(new ByteArrayInputStream(in), out);
		}
		return out.toByteArray();
	}

	@Test
	void aSavedAndLoadedKeyDecryptsWhatItsKeyEncrypted() throws Exception {
		SecretKey key = DesStreamCrypto.generateKey();
		DesStreamCrypto c = new DesStreamCrypto(key);
		File file = new File(dir, "des.key");
		c.saveKey(file.getPath(), key);
		byte[] crypt = run(true, c, TEXT);
		// Compares only the first TEXT.length bytes, since padding can make the ciphertext longer
		// than the text.
		assertFalse(Arrays.equals(TEXT, Arrays.copyOf(crypt, TEXT.length)));
		assertArrayEquals(TEXT, run(false, new DesStreamCrypto(c.loadKey(file)), crypt));
	}

	@Test
	void aWrongPasswordDoesNotGiveTheTextBack() throws Exception {
		byte[] crypt = run(true, new DesStreamCrypto("right"), TEXT);
		assertArrayEquals(TEXT, run(false, new DesStreamCrypto("right"), crypt));
		byte[] wrong;
		// A wrong key may fail on the padding with IOException or yield other bytes; the empty
		// array stands for the failure, so both cases count as not getting the text back.
		try {
			wrong = run(false, new DesStreamCrypto("wrong"), crypt);
		} catch (IOException e) {
			wrong = new byte[0];
		}
		assertFalse(Arrays.equals(TEXT, wrong));
	}
}

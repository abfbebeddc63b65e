/*
 * Encrypts and decrypts byte streams with DES, using either a key derived from a passphrase or a
 * given DES key. Each constructor builds one cipher for encryption and one for decryption, and
 * encrypt and decrypt copy data through them in chunks of the one shared buffer. Data can only be
 * decrypted by an instance built the same way, with the same passphrase or key.
 */
package org.elletor.classcollection.security.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.elletor.classcollection.common.Utils;

/**
 * Class for encryption and decryption of streams with DES.
 */
public final class DesStreamCrypto extends AbstractStreamCrypto{
	
	/**
	 * Encrypt
	 */
	private final transient Cipher ecipher;
	
	/**
	 * Decrypt
	 */
	private final transient Cipher dcipher;
	
	/**
	 * Buffer
	 */
	private final transient byte[] buf = new byte[Utils.getBufferSize()];
	
	/**
	 * Salt
	 */
	private final transient byte[] iv = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};
	
	/**
	 * If created with password
	 * 
	 * @param passPhrase
	 * @throws GeneralSecurityException Exception
	 */
	public DesStreamCrypto(String passPhrase) throws GeneralSecurityException {
		// Only the passphrase is kept in the base class, so getKey returns null for an instance
		// built this way and the derived key lives only inside the two ciphers.
		super(passPhrase);
		int iterationCount = 19;
		// The iv bytes serve as salt and 19 as iteration count in both the key spec and the
		// parameter spec below, and decryption needs both to match the values used to encrypt.
		KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), iv, iterationCount);
		SecretKey key = SecretKeyFactory.getInstance(PBE).generateSecret(keySpec);

		AlgorithmParameterSpec paramSpec = new PBEParameterSpec(iv, iterationCount);
		ecipher = Cipher.getInstance(PBE);
		dcipher = Cipher.getInstance(PBE);

		ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
		dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
	}
	
	/**
	 * If created with Keystore
	 * 
	 * @param key Keystore
	 * @throws GeneralSecurityException Exception
	 */
	public DesStreamCrypto(SecretKey key) throws GeneralSecurityException {
		super(key);
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);		
		// DES in CBC mode with PKCS5 padding pads the output to a multiple of 8 bytes, so 20 input
		// bytes give 24 and 16 input bytes also give 24.
		ecipher = Cipher.getInstance(DES_CBC);
		dcipher = Cipher.getInstance(DES_CBC);
		ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
		dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
	}

	/* (non-Javadoc)
	 * @see org.elletor.classcollection.security.crypto.AbstractStreamCrypto#encrypt(java.io.InputStream, java.io.OutputStream)
	 */
	@Override
	public void encrypt(InputStream in, OutputStream out) throws GeneralSecurityException, IOException{
		// Closing outc also closes out, so the caller's output stream is closed when encrypt
		// returns, while in is left open.
		OutputStream outc = new CipherOutputStream(out, ecipher);
		int numRead = 0;
		try {
			while ((numRead = in.read(buf)) != -1) {
				outc.write(buf, 0, numRead);
			}
		} finally {
			// close writes the final padded block and resets the cipher, also after an error
			outc.close();
		}
		Arrays.fill(buf, (byte)0);// clear sensitive data
	}

	/* (non-Javadoc)
	 * @see org.elletor.classcollection.security.crypto.AbstractStreamCrypto#decrypt(java.io.InputStream, java.io.OutputStream)
	 */
	@Override
	public void decrypt(InputStream in, OutputStream out) throws GeneralSecurityException, IOException{
		// The cipher runs its final step when inc reaches the end of its input, which removes the
		// padding and resets dcipher for the next call; out is flushed but not closed.
		InputStream inc = new CipherInputStream(in, dcipher);
		int numRead = 0;
		while ((numRead = inc.read(buf)) != -1) {
			out.write(buf, 0, numRead);
		}
		out.flush();
	}

	/**
	 * Generate keystore
	 * 
	 * @return Keystore
	 * @throws GeneralSecurityException Exception
	 */
	public static SecretKey generateKey() throws GeneralSecurityException{
		// Produces a key for the key constructor, which can be stored with saveKey and read back
		// with loadKey.
		return KeyGenerator.getInstance("DES").generateKey();
	}
	
	private static final String PBE = "PBEWithMD5AndDES";
	private static final String DES_CBC = "DES/CBC/PKCS5Padding";
}

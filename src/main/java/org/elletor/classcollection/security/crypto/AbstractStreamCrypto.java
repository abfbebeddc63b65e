package org.elletor.classcollection.security.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * Abstract class for encryption and decryption of streams.
 */
public abstract class AbstractStreamCrypto {
	
	/**
	 * Password
	 */
	private String passPhrase;
	
	/**
	 * Keystore
	 */
	private SecretKey key;
	
	/**
	 * If created with password
	 * 
	 * @param aPassPhrase  Password
	 * @throws GeneralSecurityException Exception
	 */
	public AbstractStreamCrypto(String aPassPhrase) throws GeneralSecurityException{
		passPhrase = aPassPhrase;
	}
	
	/**
	 * If created with keystore
	 * 
	 * @param aKey Keystore
	 * @throws GeneralSecurityException Exception
	 */
	public AbstractStreamCrypto(SecretKey aKey) throws GeneralSecurityException{
		key = aKey;
	}
	
	/**
	 * Encrypt
	 * 
	 * @param in InputStream
	 * @param out OutputStream (Encrypted data)
	 * @throws GeneralSecurityException Exception
	 * @throws IOException Exception
	 */
	public abstract void encrypt(InputStream in, OutputStream out) throws GeneralSecurityException, IOException;
	
	/**
	 * Decrypt
	 * 
	 * @param in InputStream (Encrypted data)
	 * @param out OutputStream
	 * @throws GeneralSecurityException Exception
	 * @throws IOException Exception
	 */
	public abstract void decrypt(InputStream in, OutputStream out) throws GeneralSecurityException, IOException;

	/**
	 * @return Password
	 */
	public final String getPassPhrase() {
		return passPhrase;
	}

	/**
	 * Set password
	 * 
	 * @param aPassPhrase Password
	 */
	public final void setPassPhrase(String aPassPhrase) {
		this.passPhrase = aPassPhrase;
	}

	
	/**
	 * @return Keystore
	 */
	public final SecretKey getKey() {
		return key;
	}

	/**
	 * Set keystore
	 * 
	 * @param aKey Keystore
	 */
	public final void setKey(SecretKey aKey) {
		this.key = aKey;
	}

	/**
	 * Load keystore
	 * 
	 * @param file File
	 * @return Keystore
	 * @throws IOException Exception
	 * @throws ClassNotFoundException Exception
	 */
	public final SecretKey loadKey(File file) throws IOException, ClassNotFoundException{
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try{
			fileIn = new FileInputStream(file);
			in = new ObjectInputStream(fileIn);
			return (SecretKey) in.readObject();
		}finally{
			try{
				// Closes the file itself, as the object stream is null when its header could not be read
				fileIn.close();
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Save keystore
	 * 
	 * @param file File to save keystore
	 * @param aKey Keystore
	 * @throws IOException Exception
	 */
	public final void saveKey(String file, SecretKey aKey) throws IOException{
		ObjectOutput out = null;
		try{
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(aKey);
		}finally{
			// close flushes the key to the file, so its error is thrown
			if(out != null){
				out.close();
			}
		}
	}
	
}

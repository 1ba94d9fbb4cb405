package com.lornelix.commons.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * A class with several encryption/decryption routines using a Data Encryption
 * Standard method
 * 
 */
public class DESCipher {
	private Key key;
	private final String transformation = "DES/ECB/NoPadding";
	
	public DESCipher() {
	}
	
	public DESCipher(byte[] key) {
		setKey(key);
	}

	public void setKey(byte[] key) {
		try {
			// Create DESKeySpec from key.
			DESKeySpec desKeySpec = new DESKeySpec(key);

			// Get SecretKeyFactory for DES key.
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			// Generate DES secret key.
			this.key = keyFactory.generateSecret(desKeySpec);
		} catch (Exception e) {
			throw new RuntimeException("Error initializing key. Cause: " + e);
		}
	}

	public byte[] encode(byte[] byteS) {
		try {
			// Get cipher instance for DES algorithm with ECB /
			// NoPadding
			// transformation.
			Cipher cipher = Cipher.getInstance(transformation);

			// Initialize cipher.
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// Encrypt the data.
			byte byteFinal[] = cipher.doFinal(byteS);

			return byteFinal;
		} catch (Exception e) {
			throw new RuntimeException("Error encode. Cause: " + e);
		}
	}

	public byte[] decode(byte[] byteD) {
		try {
			// Get cipher instance for DES algorithm with ECB /
			// NoPadding
			// transformation.
			Cipher cipher = Cipher.getInstance(transformation);

			// Initialize cipher.
			cipher.init(Cipher.DECRYPT_MODE, key);

			// Decrypt the data.
			byte[] byteFinal = cipher.doFinal(byteD);

			return byteFinal;
		} catch (Exception e) {
			throw new RuntimeException("Error decode. Cause: " + e);
		}
	}
}

/*
 * Holds one DESede key and runs raw triple-DES in ECB mode without padding over byte arrays.
 * setKey builds the key, called by the array constructor or later. Each encode or decode call then
 * makes a fresh Cipher from that shared key. Failures are rethrown as RuntimeException, with only
 * the cause's text in the message.
 */
package com.lornelix.commons.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDESCipher {
	private Key key;
	/**
	 * With NoPadding, doFinal needs input whose length is a whole number of 8-byte blocks: 16
	 * bytes pass, but 15 fail and surface as the RuntimeException below.
	 */
	private final String transformation = "DESede/ECB/NoPadding"; 

	/**
	 * key stays null here, so setKey must run before encode or decode is called.
	 */
	public TripleDESCipher() {
	}

	/**
	 * Creates an instance and initializes the key
	 * 
	 * @param key
	 *            key to be used for encryption or decryption
	 */
	public TripleDESCipher(byte[] key) {
		setKey(key);
	}

	public void setKey(byte[] key) {
		try {
			// DESedeKeySpec uses the first 24 bytes and rejects shorter arrays.
			DESedeKeySpec desKeySpec = new DESedeKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			this.key = keyFactory.generateSecret(desKeySpec);
		} catch (Exception e) {
			throw new RuntimeException("Error initializing key. Cause: " + e);
		}
	}

	public byte[] encode(byte[] byteS) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] byteFinal = cipher.doFinal(byteS);
			return byteFinal;
		} catch (Exception e) {
			throw new RuntimeException("Error encode. Cause: " + e);
		}
	}

	public byte[] decode(byte[] byteD) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] byteFinal = cipher.doFinal(byteD);
			return byteFinal;
		} catch (Exception e) {
			throw new RuntimeException("Error decode. Cause: " + e);
		}
	}
}

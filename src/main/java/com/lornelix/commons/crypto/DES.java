/*
 * Single-DES wrapper that builds a fresh DESCipher for every call, so data goes through ECB with
 * no padding and must be a whole number of 8-byte blocks. String-key overloads take the key as 16
 * hex digits and reject any other length before parsing. Overloads taking hex data also return
 * hex.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;

/**
 * A class with several encryption/decryption routines using a Data Encryption
 * Standard method
 * 
 */
public class DES {
	public static String encode(String data, String desKey) {
		if (desKey == null || desKey.length() != 16)
			throw new IllegalArgumentException("Illegal Argument: desKey");

		byte[] bKey = HexDump.toByteArray(desKey);
		byte[] bData = HexDump.toByteArray(data);

		byte[] ret = encode(bData, bKey);
		return HexDump.toHexString(ret);
	}

	public static byte[] encode(byte[] data, String desKey) {
		if (desKey == null || desKey.length() != 16)
			throw new IllegalArgumentException("Illegal Argument: desKey");

		byte[] bKey = HexDump.toByteArray(desKey);
		return encode(data, bKey);
	}

	/**
	 * Byte-key overloads do no length check. A key shorter than 8 bytes fails inside
	 * DESCipher.setKey and surfaces as a RuntimeException.
	 */
	public static byte[] encode(byte[] data, byte[] bKey) {
		DESCipher cipher = new DESCipher(bKey);
		return cipher.encode(data);
	}

	public static String decode(String data, String desKey) {
		if (desKey == null || desKey.length() != 16)
			throw new IllegalArgumentException("Illegal Argument: desKey");

		byte[] bKey = HexDump.toByteArray(desKey);
		byte[] bData = HexDump.toByteArray(data);

		byte[] ret = decode(bData, bKey);
		return HexDump.toHexString(ret);
	}
	
	public static byte[] decode(byte[] data, String desKey) {
		if (desKey == null || desKey.length() != 16)
			throw new IllegalArgumentException("Illegal Argument: desKey");

		byte[] bKey = HexDump.toByteArray(desKey);
		return decode(data, bKey);
	}

	public static byte[] decode(byte[] data, byte[] bKey) {
		DESCipher cipher = new DESCipher(bKey);
		return cipher.decode(data);
	}
}

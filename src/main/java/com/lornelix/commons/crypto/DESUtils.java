/*
 * Runs DES or Triple DES through a JCE Cipher with caller-chosen mode and padding. Every public
 * overload funnels into des. They differ only in direction, whether an IV is passed, whether the
 * key is hex text, and whether mode and padding default to ECB and NoPadding.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtils {
	// Expand a double-length (16 byte) key to a triple-length (24 byte) key
	private static byte[] expandKey(byte[] key) {
		// Output layout is K1 K2 K1: bytes 0-15 are copied, then bytes 0-7 are repeated at 16-23,
		// so a 16-byte key gives two-key Triple DES.
		byte[] tkey = new byte[24];
		System.arraycopy(key, 0, tkey, 0, 16);
		System.arraycopy(key, 0, tkey, 16, 8);
		return tkey;
	}

	/**
	 * Encode/Decode data using the specific algorithm(DES, TripleDES(DESede)), 
	 * the mode and the padding
	 * @param data
	 * @param key
	 * @param iv, Init vector
	 * @param deFlag, 1: encode, 2:decode
	 * @param alg, DES or TripleDES(DESede)
	 * @param mode, DES Mode ECB, CBC, ....
	 * @param padding, NoPadding, PKCS5Padding,.....
	 * @return encoded/decoded data
	 */
	private static byte[] des(byte[] data, byte[] key, byte[] iv, int deFlag,String alg, String mode, String padding) {
		// "TripleDES" is accepted as an alias and renamed to the JCE name "DESede" before the key
		// spec and transformation string are built from alg.
		try {
		    // 3DES, expand key
		    if ("TripleDES".equals(alg))
		        alg = "DESede";
		    KeySpec keySpec = null;
		    if ("DESede".equals(alg)) {
		        // Only a key of exactly 16 bytes is expanded. Any other length goes to
		        // DESedeKeySpec as is, which needs at least 24 bytes.
		        byte[] bs = (key.length == 16) ? expandKey(key) : key;
                keySpec = new DESedeKeySpec(bs);
		    } else if("DES".equals(alg)) {
		        keySpec = new DESKeySpec(key);
		    }else
		        throw new IllegalArgumentException("Algorithm=" + alg);

			// Get SecretKeyFactory for the key.
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(alg);

			// Generate secret key.
			SecretKey skey = keyFactory.generateSecret(keySpec);
			// Get Cipher instance for the transformation.
			String transformation = alg + "/" + mode +"/" + padding;
			Cipher cipher = Cipher.getInstance(transformation);

			// Initialize cipher.
			if (iv != null && iv.length != 0)
				cipher.init(deFlag, skey, new IvParameterSpec(iv));
			else {
				// Without a caller IV, CBC gets an 8-byte zero IV so encode and decode agree.
				// Other modes, such as ECB, are initialised with no IV.
				if("CBC".equals(mode))
					cipher.init(deFlag, skey, new IvParameterSpec(new byte[8]));
				else
					cipher.init(deFlag, skey);
			}
			// Encrypt/decrypt the data.
			byte[] ret = cipher.doFinal(data);

			return ret;
		} catch (Exception e) {
		    // Any failure is rethrown wrapped in an unchecked RuntimeException. This includes an
		    // unknown alg, a bad key length, or data that is not a whole number of blocks under
		    // NoPadding.
		    throw new RuntimeException(e);
		}
	}

	public static byte[] encode(byte[] data, byte[] key, byte[] iv,String alg, String mode, String padding) {
		return des(data, key, iv, Cipher.ENCRYPT_MODE, alg, mode, padding);
	}
	
	public static byte[] encode(byte[] data, byte[] key,String alg, String mode, String padding) {
		return des(data, key,  null, Cipher.ENCRYPT_MODE, alg, mode, padding);
	}
	
	public static byte[] encode(byte[] data, String key, String alg, String mode, String padding) {
		byte[] key1 = HexDump.toByteArray(key);
		return des(data, key1,  null, Cipher.ENCRYPT_MODE, alg, mode, padding);
	}
	
	/**
	 * Example: encode(data, key16, "TripleDES") runs DESede/ECB/NoPadding with the key expanded to
	 * 24 bytes.
	 */
	public static byte[] encode(byte[] data, byte[] key, String alg) {
		return des(data, key,  null, Cipher.ENCRYPT_MODE, alg, "ECB", "NoPadding");
	}
	
	public static byte[] encode(byte[] data, String key, String alg) {
		byte[] key1 = HexDump.toByteArray(key);
		return des(data, key1,  null, Cipher.ENCRYPT_MODE, alg, "ECB", "NoPadding");
	}
	
	public static byte[] decode(byte[] data, byte[] key, byte[] iv,String alg, String mode, String padding) {
		return des(data, key, iv, Cipher.DECRYPT_MODE, alg, mode, padding);
	}
	
	public static byte[] decode(byte[] data, byte[] key,String alg, String mode, String padding) {
		return des(data, key,  null, Cipher.DECRYPT_MODE, alg, mode, padding);
	}
	
	public static byte[] decode(byte[] data, String key, String alg, String mode, String padding) {
		byte[] key1 = HexDump.toByteArray(key);
		return des(data, key1,  null, Cipher.DECRYPT_MODE, alg, mode, padding);
	}
	
	public static byte[] decode(byte[] data, byte[] key, String alg) {
		return des(data, key,  null, Cipher.DECRYPT_MODE, alg, "ECB", "NoPadding");
	}
	
	public static byte[] decode(byte[] data, String key, String alg) {
		byte[] key1 = HexDump.toByteArray(key);
		return des(data, key1,  null, Cipher.DECRYPT_MODE, alg, "ECB", "NoPadding");
	}
}

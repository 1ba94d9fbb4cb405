package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;

public class TripleDES {
	/**
	 *  将 112-bit DES 密钥扩展为 168-bit 密钥,用于三重DES加解密
	 * 
	 * @param dkey
	 *            112-bit DES Key
	 * @return 168-bit DES Key
	 */
	private static byte[] expandDKey2TKey(byte[] dkey) {
		byte[] tkey = new byte[24];
		System.arraycopy(dkey, 0, tkey, 0, 16);
		System.arraycopy(dkey, 0, tkey, 16, 8);
		return tkey;
	}

	/**
	 * 3-DES ECB 加密
	 * 
	 * @param data
	 *            明文
	 * @param desKey
	 *            密钥，长度：32或48位
	 *            
	 * @return 密文
	 */
	public static String encode(String data, String desKey) {
		if (desKey == null || (desKey.length() != 32 && desKey.length() != 48)) {
			throw new IllegalArgumentException("Illegal Argument: desKey");
		}

		byte[] bKey = HexDump.toByteArray(desKey);
		byte[] bData = HexDump.toByteArray(data);

		byte[] ret = encode(bData, bKey);
		return HexDump.toHexString(ret);
	}
	
	/**
	 * 3-DES ECB 加密
	 * 
	 * @param data
	 *            明文
	 * @param desKey
	 *            密钥，长度：32或48位
	 *            
	 * @return 密文
	 */
	public static byte[] encode(byte[] data, String desKey) {
		if (desKey == null || (desKey.length() != 32 && desKey.length() != 48)) {
			throw new IllegalArgumentException("Illegal Argument: desKey");
		}

		byte[] bKey = HexDump.toByteArray(desKey);

		return encode(data, bKey);
	}
	
	public static byte[] encode(byte[] data, byte[] bKey) {
		if (bKey != null && bKey.length == 16) {
			bKey = TripleDES.expandDKey2TKey(bKey);
		}

		TripleDESCipher cipher = new TripleDESCipher(bKey);
		return cipher.encode(data);
	}

	/**
	 * 3-DES ECB 解密
	 * @param data
	 *            密文
	 * @param desKey
	 *            密钥, 长度：32或48位
	 * @return 明文
	 */
	public static String decode(String data, String desKey) {
		if (desKey == null || (desKey.length() != 32 && desKey.length() != 48)) {
			throw new IllegalArgumentException("Illegal Argument: desKey");
		}
		
		byte[] bKey = HexDump.toByteArray(desKey);
		byte[] bData = HexDump.toByteArray(data);
		byte[] ret = decode(bData, bKey);
		
		return HexDump.toHexString(ret);
	}
	
	/**
	 * 3-DES ECB 解密
	 * 
	 * @param data
	 *            密文
	 * @param desKey
	 *            密钥
	 * @return 明文
	 */
	public static byte[] decode(byte[] data, String desKey) {
		if (desKey == null || (desKey.length() != 32 && desKey.length() != 48)) {
			throw new IllegalArgumentException("Illegal Argument: desKey");
		}
		
		byte[] bKey = HexDump.toByteArray(desKey);
		return decode(data, bKey);
	}
	
	public static byte[] decode(byte[] data, byte[] bKey){		
		if (bKey != null && bKey.length == 16) {
			bKey = TripleDES.expandDKey2TKey(bKey);
		}
		
		TripleDESCipher cipher = new TripleDESCipher(bKey);		
		return cipher.decode(data);		
	}
}

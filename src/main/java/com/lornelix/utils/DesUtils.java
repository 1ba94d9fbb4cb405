/*
 * Triple-DES and single-DES helpers in ECB mode with no padding, plus two XOR helpers. The
 * hex-string methods decode their input through CommonConvert, run a JCE Cipher and re-encode the
 * result as hex, while the byte-array methods work on raw bytes. The encryptTDes/decryptTDes and
 * encryptDes/decryptDes pairs transform only a whole-block window inside a message and copy the
 * header and tail bytes unchanged. Every cipher failure is printed and turned into a null result,
 * so callers must check for null. Each cipher call builds its own key and Cipher, and no state is
 * shared between calls.
 */
package com.lornelix.utils;

import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils 
{
	/**
	 * Every DESede call here uses this transformation; with NoPadding the input length must be a
	 * multiple of 8 bytes, otherwise doFinal throws and the caller gets null.
	 */
	private static final String Algorithm = "DESede/ECB/NoPadding";  // 加密算法
	
	/**
	 * key 16字节(前16字节组成24字节密钥)  source 8倍数字节
	 * @param source Hex
	 * @param key    Hex
	 * @return 加密结果Hex, 失败返回null
	 */
	public static String encrypt(String source, String key) 
	{
		// Expands a 16-byte key K1K2 into the 24-byte K1K2K1 form: bytes 0..15 are copied, then
		// bytes 0..7 are copied again to 16..23. A key shorter than 16 bytes throws and yields
		// null, and bytes past 16 are ignored.
		try {
			byte[] hb = CommonConvert.hexStringToByte(key);
			byte[] k = new byte[24];
			System.arraycopy(hb,0,k,0,16);
			System.arraycopy(hb,0,k,16,8);
			SecretKey deskey = new SecretKeySpec(k, "DESede"); // 生成密钥 (key algorithm, not the cipher name)
			Cipher c1 = Cipher.getInstance(Algorithm); // 实例化加密类
			c1.init(Cipher.ENCRYPT_MODE, deskey); // 初始化加密类
			String encryptKey = CommonConvert.bytes2HexString( c1.doFinal(CommonConvert.hexStringToByte(source)));
			return encryptKey;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Byte-array form of the hex encrypt, with the same K1K2K1 expansion of the first 16 key
	 * bytes; it returns the raw ciphertext or null on any exception.
	 */
	public static byte[] encrypt(byte[] source, byte[] key) 
	{
		try {
			byte[] k = new byte[24];
			System.arraycopy(key,0,k,0,16);
			System.arraycopy(key,0,k,16,8);
			SecretKey deskey = new SecretKeySpec(k, "DESede"); // 生成密钥 (key algorithm, not the cipher name)
			Cipher c1 = Cipher.getInstance(Algorithm); // 实例化加密类
			c1.init(Cipher.ENCRYPT_MODE, deskey); // 初始化加密类
			return c1.doFinal(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses the key bytes exactly as given, without the K1K2K1 expansion that the encrypt methods
	 * perform.
	 */
	public static byte[] decrypt(byte[] source, byte[] key) 
	{
		try {
			SecretKey deskey = new SecretKeySpec(key, "DESede"); // 生成密钥 (key algorithm, not the cipher name)
			Cipher c1 = Cipher.getInstance(Algorithm); // 实例化加密类
			c1.init(Cipher.DECRYPT_MODE, deskey); // 初始化加密类
			return c1.doFinal(source);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		}catch(Exception e3){
			e3.printStackTrace();
		}
		return null;
	}
	
	/**
	 *  key 24字节     source 8倍数字节
	 * @param source Hex
	 * @param key    Hex
	 * @return 解密结果Hex, 失败返回null
	 */
	public static String decrypt(String source, String key) 
	{
		try {
			// Like the byte decrypt, the decoded key is used unexpanded; the plaintext is
			// re-encoded as hex.
			SecretKey deskey = new SecretKeySpec(CommonConvert.hexStringToByte(key), "DESede"); // 生成密钥 (key algorithm, not the cipher name)
			Cipher c1 = Cipher.getInstance(Algorithm); // 实例化加密类
			c1.init(Cipher.DECRYPT_MODE, deskey); // 初始化加密类

			return CommonConvert.bytes2HexString(c1.doFinal(CommonConvert.hexStringToByte(source)));
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		}catch(Exception e3){
			e3.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 对字节数组求得异或校验值
	 * @param Inbuf  数据
	 * @param Len    参与计算的长度
	 * @return 异或值
	 */
	public static int XorCalc_Api (byte[] Inbuf, int Len)
	{
		// Starting at 0 means Len 0 yields 0. Each byte is masked to 0..255, so the result stays
		// within one unsigned byte, e.g. 0x12 ^ 0xF0 = 0xE2. A Len larger than Inbuf.length throws
		// ArrayIndexOutOfBoundsException.
		int  result = 0;
		for(int i=0;i<Len;i++)
		{
			result ^= (Inbuf[i]&0xff);
		}
		return result;
	}
	
	/**
	 * 敏感信息加密(3des-ecb)
	 * @param keyByte 密钥(16字节)
	 * @param srcData Hex数据
	 * @return 加密数据
	 */
	public static byte[] encryptTDes(byte[] keyByte,String srcData)
    {
		// The first 10 bytes are a header that is copied unchanged.
		int startLength   = 10;
		
		byte[] src = CommonConvert.hexStringToByte(srcData);
		if ((keyByte == null) || (keyByte.length != 16))
		{
			return null;
		}
		// Messages under 13 bytes come back decoded but unencrypted. From 13 to 19 bytes the
		// window computed below is empty, so the copy comes back unchanged as well.
		if (src.length < 13)
		{
			return src;
		}
		
		byte[] finalData = new byte[src.length];
		System.arraycopy(src,0,finalData,0,src.length);
		
		// The window starts at offset 10 and leaves out the last 2 bytes plus any remainder that
		// would break the 8-byte block rule. Example: 30 bytes gives 30-10-2 = 18 and other 2, so
		// bytes 10..25 (16 bytes) are encrypted and bytes 26..29 stay as they were.
		int other = (src.length - startLength - 2) % 8;
		
		System.err.println("src.length=["+src.length+"]");
		System.err.println("other====="+other);
		
		byte[] encData = new byte[src.length - startLength - 2 - other];
		
		System.arraycopy(src,startLength,encData,0,src.length - startLength - 2 - other);
		
		System.err.println("encData.lenth====="+encData.length);
		
		
		try
		{
			// Appends the first 8 key bytes (16 hex characters) to the 16-byte key in hex,
			// producing the 24-byte K1K2K1 key.
			SecretKey deskey = new SecretKeySpec(CommonConvert.hexStringToByte(CommonConvert.bytes2HexString(keyByte) + CommonConvert.bytes2HexString(keyByte).substring(0, 16)), "DESede"); // 生成密钥 (K1K2K1)
			Cipher c1 = Cipher.getInstance(Algorithm); // 实例化加密类
			c1.init(Cipher.ENCRYPT_MODE, deskey); 
			byte[] result = c1.doFinal(encData);
			// Under NoPadding the ciphertext is as long as the window, so it overwrites exactly
			// those bytes of the copy.
			System.arraycopy(result,0,finalData,startLength,result.length);
			return finalData;
		}
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
		} 
		catch (NoSuchPaddingException e2) 
		{
			e2.printStackTrace();
		}
		catch(Exception e3)
		{
			e3.printStackTrace();
		}
		
		return null;
    }
	
	/**
	 * 敏感信息解密(3des-ecb)
	 * @param keyByte 密钥(16字节)
	 * @param srcData Hex数据
	 * @return 解密数据
	 */
	public static byte[] decryptTDes(byte[] keyByte,String srcData)
    {
		int startLength   = 10;
		
		byte[] src = CommonConvert.hexStringToByte(srcData);
		if ((keyByte == null) || (keyByte.length != 16))
		{
			return null;
		}
		if (src.length < 13)
		{
			return src;
		}
		
		byte[] finalData = new byte[src.length];
		System.arraycopy(src,0,finalData,0,src.length);
		
		// Uses the same window arithmetic as encryptTDes, so the two reverse each other for the
		// same message length.
		int other = (src.length - startLength - 2) % 8;
		
		byte[] decData = new byte[src.length - startLength - 2 - other];
		
		System.arraycopy(src,startLength,decData,0,src.length - startLength - 2 - other);
		
		try
		{
			// Builds the same K1K2K1 key as encryptTDes.
			SecretKey deskey = new SecretKeySpec(CommonConvert.hexStringToByte(CommonConvert.bytes2HexString(keyByte) + CommonConvert.bytes2HexString(keyByte).substring(0, 16)), "DESede"); // K1K2K1
			Cipher c1 = Cipher.getInstance(Algorithm); 
			c1.init(Cipher.DECRYPT_MODE, deskey);
			byte[] result = c1.doFinal(decData);
			System.arraycopy(result,0,finalData,startLength,result.length);
			return finalData;
		}
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
		} 
		catch (NoSuchPaddingException e2) 
		{
			e2.printStackTrace();
		}
		catch(Exception e3)
		{
			e3.printStackTrace();
		}
		return null;
    }
	
	// 加密
	public static byte[] encryptDes(byte[] keyByte,String srcData)
    {
		int startLength   = 10;
		
		// If the sixth byte (hex characters 10..11) is 0x30, the header length is read from bytes
		// 3..4 as a big-endian 16-bit count plus 7; e.g. "0005" there gives startLength 12. An
		// srcData shorter than 12 hex characters throws here, before the key check and outside the
		// try.
		if (srcData.substring(10,12).equals("30"))
		{
			startLength  = Integer.valueOf(srcData.substring(6,10),16) + 7;
		}
		
		byte[] src = CommonConvert.hexStringToByte(srcData);
		// Single DES needs exactly an 8-byte key.
		if ((keyByte == null) || (keyByte.length != 8))
		{
			return null;
		}
		if (src.length < 13)
		{
			return src;
		}
		
		byte[] finalData = new byte[src.length];
		System.arraycopy(src,0,finalData,0,src.length);
		
		int other = (src.length - startLength - 2) % 8;
		
		System.err.println("src.length=["+src.length+"]");
		System.err.println("other====="+other);
		
		byte[] encData = new byte[src.length - startLength - 2 - other];
		
		System.arraycopy(src,startLength,encData,0,src.length - startLength - 2 - other);
		
		System.err.println("encData.lenth====="+encData.length);
		
		try
		{
			// DESKeySpec takes the 8 key bytes, and the factory turns them into a DES key for
			// single-DES ECB without padding. The window has the same shape as in the 3DES methods
			// but starts at startLength.
			KeySpec ks = new DESKeySpec(keyByte);
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
			SecretKey ky = kf.generateSecret(ks);
			Cipher c1 = Cipher.getInstance("DES/ECB/NoPadding"); 
			c1.init(Cipher.ENCRYPT_MODE, ky);
			byte[] result = c1.doFinal(encData);
			System.arraycopy(result,0,finalData,startLength,result.length);
			return finalData;
		}
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
		} 
		catch (NoSuchPaddingException e2) 
		{
			e2.printStackTrace();
		}
		catch(Exception e3)
		{
			e3.printStackTrace();
		}
		
		return null;
    }
	
	// 解密
	public static byte[] decryptDes(byte[] keyByte,String srcData)
    {
		int startLength   = 10;
		
		// Derives the header length the same way as encryptDes, so both sides pick the same window
		// for the same message.
		if (srcData.substring(10,12).equals("30"))
		{
			startLength  = Integer.valueOf(srcData.substring(6,10),16) + 7;
		}
		
		byte[] src = CommonConvert.hexStringToByte(srcData);
		if ((keyByte == null) || (keyByte.length != 8))
		{
			return null;
		}
		if (src.length < 13)
		{
			return src;
		}
		
		byte[] finalData = new byte[src.length];
		System.arraycopy(src,0,finalData,0,src.length);
		
		int other = (src.length - startLength - 2) % 8;
		
		byte[] decData = new byte[src.length - startLength - 2 - other];
		
		System.arraycopy(src,startLength,decData,0,src.length - startLength - 2 - other);
		
		try
		{
			KeySpec ks = new DESKeySpec(keyByte);
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
			SecretKey ky = kf.generateSecret(ks);
			Cipher c1 = Cipher.getInstance("DES/ECB/NoPadding"); 
			c1.init(Cipher.DECRYPT_MODE, ky);
			byte[] result = c1.doFinal(decData);
			System.arraycopy(result,0,finalData,startLength,result.length);
			return finalData;
		}
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
		} 
		catch (NoSuchPaddingException e2) 
		{
			e2.printStackTrace();
		}
		catch(Exception e3)
		{
			e3.printStackTrace();
		}
		return null;
    }
	
	/**
	 * Returns a new array holding the byte-wise XOR, or null when the lengths differ; a null
	 * argument throws.
	 */
	public static byte[] Xor(byte[] data1,byte[] data2)
	{
		if (data1.length != data2.length) return null;
		byte[] data3 = new byte[data1.length];
		for(int i=0;i<data1.length;i++)
		{
			data3[i] = (byte) (data1[i] ^ data2[i]);
		}
		return data3;
	}
}

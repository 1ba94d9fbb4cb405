/*
 * Runs triple-DES over byte arrays or hex strings, with a transformation chosen per instance that
 * defaults to ECB without padding. The String overloads check the key and data as hex, convert
 * them with HexDump and delegate to the byte-array overloads. Those overloads accept a 16-byte
 * key, expanded to 24 bytes, or a 24-byte key as is. They build a DESede key through getKey and
 * use a new Cipher for every call. The only instance state is the final transformation string, so
 * one instance can serve many calls.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(DESede/ECB/NoPadding)
 */
public class TripleDESe {
    /**
     * Mode and padding in this string set the data-length rules that doFinal enforces.
     */
    private final String transformation; 
    
    public TripleDESe(){
        this("DESede/ECB/NoPadding");
    }
    
    /**
     * The string is not checked here: an unknown transformation fails only at the first encode or
     * decode, wrapped in RuntimeException.
     */
    public TripleDESe(String transformation){
        this.transformation = transformation;
    }
    
	/**
	 *  expand key from 16 to 24 byte
	 * 
	 * @param dkey
	 *            16-byte DES Key
	 * @return 24-byte DES Key
	 */
    private static byte[] expandDKey2TKey(byte[] dkey) {
        // A 16-byte key K1||K2 becomes K1||K2||K1: bytes 0..15 are copied, then bytes 0..7 again
        // into positions 16..23.
        byte[] tkey = new byte[24];
        System.arraycopy(dkey, 0, tkey, 0, 16);
        System.arraycopy(dkey, 0, tkey, 16, 8);
        return tkey;
    }
    
    /**
     * An InvalidKeyException from the key spec is rethrown as IllegalArgumentException, keeping
     * the original as its cause.
     */
    private static Key getKey(byte[] key){
        Key k = null;
        try {
            DESedeKeySpec desKeySpec = new DESedeKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            k = keyFactory.generateSecret(desKeySpec);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.getMessage(),e);
        }catch(InvalidKeySpecException | NoSuchAlgorithmException e){}
        
        return k;
    }
	
	/**
	 * 3-DES ECB 加密
	 * 
	 * @param data
	 *            明文
	 * @param key
	 *            密钥，长度：32或48位
	 *            
	 * @return 密文
	 */
	public String encode(String data, String key) {
		if(key == null){
		    throw new IllegalArgumentException("key is null");
		}
		
		// 32 hex digits give a 16-byte key and 48 give a 24-byte key, matching what the byte
		// overload accepts.
		if(!StringUtil.isHexDump(key, 32) && !StringUtil.isHexDump(key, 48)){
			throw new IllegalArgumentException("invalid key:"+key);
		}
		
		// An even digit count makes whole bytes. With the default NoPadding transformation, the
		// digit count must also be a multiple of 16 (8 bytes), or doFinal fails later.
		if(!StringUtil.isHexDump(data) || data.length()%2 != 0){
			throw new IllegalArgumentException("invalid data:"+data);
		}

		byte[] bKey = HexDump.toByteArray(key);
		byte[] bData = HexDump.toByteArray(data);

		byte[] ret = encode(bData, bKey);
		return HexDump.toHexString(ret);
	}
	
	/**
	 * 3-DES ECB 加密
	 * 
	 * @param data
	 *            明文
	 * @param key
	 *            密钥，长度：32或48位
	 *            
	 * @return 密文
	 */
	public byte[] encode(byte[] data, String key) {
	    if(key == null){
            throw new IllegalArgumentException("key is null");
        }
	    
		if(!StringUtil.isHexDump(key, 32) && !StringUtil.isHexDump(key, 48)){
			throw new IllegalArgumentException("invalid key");
		}

		byte[] bKey = HexDump.toByteArray(key);
		return encode(data, bKey);
	}
	
	public byte[] encode(byte[] data, byte[] key) {
	    if(key == null){
            throw new IllegalArgumentException("key is null");
        }
	    
	    // Keys are checked before any cipher work. Lengths other than 16 or 24 bytes stop here
	    // with IllegalArgumentException.
	    if(key.length == 16){
	        key = TripleDESe.expandDKey2TKey(key);
	    }else if(key.length != 24) {
	        throw new IllegalArgumentException("invalid key");
	    }
	    
	    try {
            Cipher cipher = Cipher.getInstance(transformation);
            // getKey runs on every call, so the DESede key object is rebuilt each time instead of
            // being cached.
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            byte[] ret = cipher.doFinal(data);
            return ret;
        } catch (Exception e) {
           // Every cipher failure, such as a block-size mismatch, arrives as RuntimeException with
           // the original exception as its cause.
           throw new RuntimeException(e.getMessage(),e);
        } 
	}

	/**
	 * 3-DES ECB 解密
	 * @param data
	 *            密文
	 * @param key
	 *            密钥, 长度：32或48位
	 * @return 明文
	 */
	public String decode(String data, String key) {
	    if(key == null){
            throw new IllegalArgumentException("key is null");
        }
	    
		if(!StringUtil.isHexDump(key, 32) && !StringUtil.isHexDump(key, 48)){
		    throw new IllegalArgumentException("invalid key:"+key);
		}
		
		// Ciphertext must be whole 8-byte blocks up front: 32 digits give 16 bytes, which is two
		// blocks.
		if(!StringUtil.isHexDump(data) || data.length() % 16 != 0){
		    throw new IllegalArgumentException("invalid data:"+data);
		}
		
		byte[] bKey = HexDump.toByteArray(key);
		byte[] bData = HexDump.toByteArray(data);
		byte[] ret = decode(bData, bKey);
		
		return HexDump.toHexString(ret);
	}
	
	/**
	 * 3-DES ECB 解密
	 * 
	 * @param data
	 *            密文
	 * @param key
	 *            密钥
	 * @return 明文
	 */
	public byte[] decode(byte[] data, String key) {
	    if(key == null){
            throw new IllegalArgumentException("key is null");
        }
	    
		if(!StringUtil.isHexDump(key, 32) && !StringUtil.isHexDump(key, 48)){
			throw new IllegalArgumentException("invalid key");
		}
		
		byte[] bKey = HexDump.toByteArray(key);
		return decode(data, bKey);
	}
	
	public byte[] decode(byte[] data, byte[] key){	
	    if(key == null){
            throw new IllegalArgumentException("key is null");
        }
	    
        if(key.length == 16){
            key = TripleDESe.expandDKey2TKey(key);
        }else if(key.length != 24) {
            throw new IllegalArgumentException("invalid key");
        }
        
        try {
           Cipher cipher = Cipher.getInstance(transformation);
           cipher.init(Cipher.DECRYPT_MODE, getKey(key));
           byte[] ret = cipher.doFinal(data);
           return ret;
       } catch (Exception e) {
           throw new RuntimeException(e.getMessage(),e);
       } 
	}
}

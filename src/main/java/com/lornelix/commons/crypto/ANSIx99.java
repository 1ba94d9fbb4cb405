/*
 * Computes an 8-byte MAC by XORing each 8-byte block of data into a running value and encrypting
 * it with the whole key. Triple DES is used when the key has 16 or more bytes, single DES
 * otherwise. The hex-string overload parses the key and returns hex.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;

import java.util.Arrays;

/** 
 * X9.9 Message Authentication code generation
 * 
 */
public class ANSIx99 {

	public static byte[] mac(byte[] macKey, byte[] data) {
		return mac(macKey, data, 0, data.length);
	}

	public static byte[] mac(byte[] macKey, byte[] data, int offset, int len) {
		byte[] mac = new byte[8];
		byte[] tmp = new byte[8];
		boolean isTripleDES = macKey.length >= 16;
		// Reading stops at the array end even if offset plus len goes past it. When no byte is
		// read, the 8 zero bytes are returned unencrypted.
		int min = Math.min(data.length, offset + len);
		
		for (int i = offset; i < min; i +=8) {
			// Zero-pad the final partial block
            if ((min - i) < 8) {
            	 Arrays.fill(tmp, (byte)0x00);
            	 System.arraycopy(data, i, tmp, 0, min - i);
                 for (int j = 0; j < 8; j++) {
                     mac[j] ^= tmp[j];
                 }
            }else{
            	for (int j = 0; j < 8; j++) {
                    mac[j] ^= data[i + j];
                }
            }

            if (isTripleDES) {
                mac = TripleDES.encode(mac, macKey);
            } else {
            	mac = DES.encode(mac, macKey);
            }
		}

		return mac;
	}

	public static String mac(String macKey, byte[] data) {
		byte[] bMacKey = HexDump.toByteArray(macKey);

		byte[] mac = mac(bMacKey, data);
		return HexDump.toHexString(mac);
	}
}

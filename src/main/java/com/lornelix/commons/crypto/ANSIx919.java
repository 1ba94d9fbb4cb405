/*
 * Computes an 8-byte MAC. Data is chained in 8-byte blocks through single DES under the first key
 * half. The last result is then DES-decrypted with the second half and re-encrypted with the
 * first. The hex-string overload parses the key, delegates and returns hex.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;

import java.util.Arrays;

/** 
 * X9.19 Message Authentication code generation
 * 
 */
public class ANSIx919 {
    
    public static byte[] mac(byte[] macKey, byte[] data) {
        return mac(macKey, data, 0, data.length);
    }

    public static byte[] mac(byte[] macKey, byte[] buf, int offset, int len) {
        byte[] tmp = new byte[8];
        byte[] mac = new byte[8];
        byte[] mackey1 = new byte[8];
        byte[] mackey2 = new byte[8];

        // A key of 8 to 15 bytes makes both halves equal, so the final decrypt/encrypt pair
        // cancels out.
        if (macKey.length >= 16) {
            System.arraycopy(macKey, 0, mackey1, 0, 8);
            System.arraycopy(macKey, 8, mackey2, 0, 8);
        } else if (macKey.length >= 8) {
            System.arraycopy(macKey, 0, mackey1, 0, 8);
            System.arraycopy(macKey, 0, mackey2, 0, 8);
        }

        int min = Math.min(buf.length, offset + len);
        // Example: 13 bytes from offset 0 run two passes: i=0 a full block, then i=8 with five
        // bytes plus three zeros. Empty input skips the loop, so only the final two steps act on a
        // zero block.
        for (int i = offset; i < min; i +=8) {
        	
        	// Zero-pad the final partial block
            if ((min - i) < 8) {
            	 Arrays.fill(tmp, (byte)0x00);
            	 System.arraycopy(buf, i, tmp, 0, min - i);
                 for (int j = 0; j < 8; j++) {
                     mac[j] ^= tmp[j];
                 }
            }else{
            	for (int j = 0; j < 8; j++) {
                    mac[j] ^= buf[i + j];
                }
            }
            mac = DES.encode(mac, mackey1);
        }

        byte[] mac1 = DES.decode(mac, mackey2);
        return DES.encode(mac1, mackey1);
    }

    public static String mac(String macKey, byte[] data) {
        byte[] bMacKey = HexDump.toByteArray(macKey);

        byte[] mac = mac(bMacKey, data);
        return HexDump.toHexString(mac);
    }
}

/*
 * Checks DesUtils against the JCE in ECB mode without padding. The 16-byte key is compared with a
 * 24-byte key that repeats its first 8 bytes, so DesUtils must expand two-key 3DES as K1|K2|K1.
 * The second test covers the frame calls, which encrypt whole blocks between a fixed header and
 * trailer, plus the XOR helpers.
 */
package com.lornelix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DesUtils' 3DES/DES helpers against the JCE, and the fixed-frame field encryption. */
public class DesUtilsTest {

    private static final byte[] KEY16 = CommonConvert.hexStringToByte("0123456789ABCDEFFEDCBA9876543210");
    /**
     * KEY16 followed by its own first 8 bytes again.
     */
    private static final byte[] KEY24 = CommonConvert.hexStringToByte("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");

    private static byte[] jce(String alg, byte[] key, byte[] data, int mode) throws Exception {
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, alg));
        return c.doFinal(data);
    }

    @Test
    public void tripleDesBothWays() throws Exception {
        byte[] data = CommonConvert.hexStringToByte("00112233445566778899AABBCCDDEEFF");
        byte[] enc = jce("DESede", KEY24, data, Cipher.ENCRYPT_MODE);
        // The same result must come from raw bytes and from the hex-string overload with a 16-byte
        // key.
        assertArrayEquals(enc, DesUtils.encrypt(data, KEY16));
        assertEquals(CommonConvert.bytes2HexString(enc), DesUtils.encrypt(CommonConvert.bytes2HexString(data),
                CommonConvert.bytes2HexString(KEY16)));
        assertArrayEquals(data, DesUtils.decrypt(enc, KEY24));
        assertEquals(CommonConvert.bytes2HexString(data), DesUtils.decrypt(CommonConvert.bytes2HexString(enc),
                CommonConvert.bytes2HexString(KEY24)));
    }

    @Test
    public void fieldEncryptionKeepsHeaderAndTail() throws Exception {
        // 10 header bytes, 16 bytes encrypted, 3 left as they are (2 trailer + 1 short of a block)
        byte[] frame = new byte[29];
        // Byte i holds i, so any byte moved or changed outside the encrypted range shows up.
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        String hex = CommonConvert.bytes2HexString(frame);
        byte[] enc = DesUtils.encryptTDes(KEY16, hex);
        assertArrayEquals(Arrays.copyOf(frame, 10), Arrays.copyOf(enc, 10));
        assertArrayEquals(jce("DESede", KEY24, Arrays.copyOfRange(frame, 10, 26), Cipher.ENCRYPT_MODE),
                Arrays.copyOfRange(enc, 10, 26));
        assertArrayEquals(Arrays.copyOfRange(frame, 26, 29), Arrays.copyOfRange(enc, 26, 29));
        assertArrayEquals(frame, DesUtils.decryptTDes(KEY16, CommonConvert.bytes2HexString(enc)));

        // Single DES takes the first 8 key bytes and uses the same frame layout.
        byte[] key8 = Arrays.copyOf(KEY16, 8);
        byte[] des = DesUtils.encryptDes(key8, hex);
        assertArrayEquals(jce("DES", key8, Arrays.copyOfRange(frame, 10, 26), Cipher.ENCRYPT_MODE),
                Arrays.copyOfRange(des, 10, 26));
        assertArrayEquals(frame, DesUtils.decryptDes(key8, CommonConvert.bytes2HexString(des)));

        // wrong key sizes are refused, short frames come back as they are
        assertEquals(null, DesUtils.encryptTDes(key8, hex));
        // A 12-byte frame has only 2 bytes after the header, none of them in a whole block, so it
        // comes back unchanged.
        assertArrayEquals(Arrays.copyOf(frame, 12), DesUtils.encryptTDes(KEY16, hex.substring(0, 24)));
        // Only the first n bytes are XORed: 1 ^ 2 ^ 3 = 0, whereas including the 4 would give 4.
        assertEquals(0x01 ^ 0x02 ^ 0x03, DesUtils.XorCalc_Api(new byte[]{1, 2, 3, 4}, 3));
        // Byte by byte: 1 ^ 2 = 3 and 2 ^ 3 = 1.
        assertArrayEquals(new byte[]{3, 1}, DesUtils.Xor(new byte[]{1, 2}, new byte[]{2, 3}));
    }
}

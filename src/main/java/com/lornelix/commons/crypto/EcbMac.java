/*
 * Builds an 8-byte XOR fold of the data's zero-padded 8-byte blocks and, in mac, a MAC from it.
 * The text StringUtil.hexDump gives for fold bytes 0-3 is DES-encrypted, then XORed with the text
 * for bytes 4-7. That value is encrypted again, and the hexDump text of the first four result
 * bytes is returned as bytes.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;

/**
 * Message Authentication code generation Using ECB , exclusive-ORing successive
 * 8-byte blocks of record together to form a single 8-byte block
 * 
 */
public class EcbMac {
    public static byte[] xorForMac(byte[] data) {
        return xorForEcbMac(data, 0, data.length);
    }

    public static byte[] xorForEcbMac(byte[] buffer, int offset, int len) {
        if (offset < 0)
            offset = 0;
        // Null, empty or fully out-of-range input gives an all-zero 8-byte fold here, while mac
        // returns null for the same case. A len reaching past the array is cut to what remains.
        if (buffer == null || buffer.length <= offset || len <= 0)
            return new byte[8];
        if (buffer.length < offset + len)
            len = buffer.length - offset;

        // Zero-pad the data to a multiple of the block size
        byte[] buffer2 = new byte[((len - 1) / 8 + 1) * 8];
        // Example: len 13 gives ((13 - 1) / 8 + 1) * 8 = 16 bytes, the last three zero.
        System.arraycopy(buffer, offset, buffer2, 0, len);

        byte[] buffer3 = new byte[8];

        for (int i = 0; i < buffer2.length / 8; i++) {
            for (int j = 0; j < 8; j++) {
                buffer3[j] ^= buffer2[i * 8 + j];
            }
        }

        return buffer3;
    }

    public static byte[] mac(byte[] data, byte[] key) {
        return mac(data, 0, data.length, key);
    }

    public static byte[] mac(byte[] buffer, int offset, int len, byte[] key) {
        if (offset < 0)
            offset = 0;
        if (buffer == null || buffer.length <= offset || len <= 0)
            return null;
        if (buffer.length < offset + len)
            len = buffer.length - offset;

        // Zero-pad the data to a multiple of the block size
        byte[] buffer2 = new byte[((len - 1) / 8 + 1) * 8];
        System.arraycopy(buffer, offset, buffer2, 0, len);

        byte[] buffer3 = new byte[8];

        for (int i = 0; i < buffer2.length / 8; i++) {
            for (int j = 0; j < 8; j++) {
                buffer3[j] ^= buffer2[i * 8 + j];
            }
        }

        String left = StringUtil.hexDump(buffer3, 0, 4);
        String right = StringUtil.hexDump(buffer3, 4, 4);

        // DES here is ECB without padding, so the hexDump text must come to a whole number of
        // 8-byte blocks. getBytes uses the platform default charset.
        byte[] buffer4 = DES.encode(left.getBytes(), key);
        byte[] buffer5 = right.getBytes();

        for (int i = 0; i < buffer4.length; i++) {
            buffer5[i] ^= buffer4[i];
        }

        byte[] buffer6 = DES.encode(buffer5, key);
        byte[] mac = StringUtil.hexDump(buffer6, 0, 4).getBytes();

        return mac;
    }

    public static String mac(byte[] data, String key) {
        byte[] bKey = HexDump.toByteArray(key);

        byte[] mac = mac(data, bKey);
        return HexDump.toHexString(mac);
    }

    public static String mac(String key, byte[] data) {
        return mac(data, key);
    }
}

/*
 * Derives a three-digit value from PAN, expiry date and service code. Their concatenation is
 * padded to 32 hex digits and split into two 8-byte blocks. Block 1 is DES-encrypted under key A
 * and XORed with block 2, then encrypted with A, decrypted with B and encrypted with A. The hex
 * result is turned into decimal digits and the first three are kept.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;

/**
 * CVN generator
 * 
 */
public final class CVN {
    public static String genCVN(String pan, String expDate, String serviceCode,
            String keyAHex, String keyBHex) {
        byte[] keyA = HexDump.toByteArray(keyAHex);
        byte[] keyB = HexDump.toByteArray(keyBHex);

        return genCVN(pan, expDate, serviceCode, keyA, keyB);
    }

    public static String genCVN(String pan, String expDate, String serviceCode,
            byte[] keyA, byte[] keyB) {
        String block = pan + expDate + serviceCode;

        return genCVN(block, keyA, keyB);
    }

    public static String genCVN(String block, byte[] keyA, byte[] keyB) {
        String s = null;
        String desResult = null;
        StringBuffer sb = null;

        // Pad with 0 on the right to 32 characters
        s = StringUtil.rightPad0ToBytes(block == null ? "" : block, 4 * 8);

        // The first 16 hex digits form block 1 and the next 16 form block 2; anything past 32
        // digits is ignored.
        byte[] block1 = HexDump.toByteArray(s.substring(0, 2 * 8));
        byte[] block2 = HexDump.toByteArray(s.substring(2 * 8, 4 * 8));
        byte[] dest1 = DES.encode(block1, keyA);
        byte[] source1 = new byte[8];

        for (int i = 0; i < source1.length; i++) {
            source1[i] = (byte) (dest1[i] ^ block2[i]);
        }

        desResult = HexDump.toHexString(DES.encode(
                DES.decode(DES.encode(source1, keyA), keyB), keyA));

        sb = new StringBuffer();

        // Decimal digits of the result come first in order, then each letter is added as its
        // distance from 'A'. For example, "3A9F" gives "39" followed by 0 and 5, i.e. "3905".
        for (int i = 0; i < desResult.length(); i++) {
            char ch = desResult.charAt(i);

            if ((ch >= '0') && (ch <= '9')) {
                sb.append(ch);
            }
        }

        for (int i = 0; i < desResult.length(); i++) {
            char ch = desResult.charAt(i);

            if ((ch < '0') || (ch > '9')) {
                sb.append(Integer.toString(Character.toUpperCase(ch) - 'A'));
            }
        }

        // At least three characters exist here, because every one of the 16 hex characters
        // contributes at least one digit.
        String cvn = sb.substring(0, 3);

        return cvn;
    }
}

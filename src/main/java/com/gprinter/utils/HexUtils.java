package com.gprinter.utils;

/**
 * Hex text of byte arrays.
 */
public class HexUtils {

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. "1B 40".
     */
    public static String byte2HexStr(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}

/*
 * Hashes text with MD5 and writes each digest byte as two lowercase hex digits, 32 characters in
 * all.
 */
package com.selvelio.cclselfpos.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * MD5 of the UTF-8 bytes of s as lowercase hex (Sign upper-cases it).
     */
    public static String getMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            char[] hex = "0123456789abcdef".toCharArray();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops the sign bits that the shift copies in: byte 0xA5 (-91) >> 4 is
                // -6, and & 0x0f gives 10, 'a'; then 0xA5 & 0x0f gives '5'.
                sb.append(hex[(b >> 4) & 0x0f]).append(hex[b & 0x0f]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

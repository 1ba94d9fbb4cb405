package com.lornelix.trans;

import com.lornelix.utils.CommonConvert;

import java.util.Arrays;

/**
 * C string helpers over NUL-terminated byte buffers.
 */
public class PublicSource {

    /**
     * C strstr: looks for needle in haystack up to its first 0 byte. Returns a NUL-terminated copy
     * of haystack from the match on, or null (also for a null haystack). out4 gets the copy's
     * length (the bytes left from the match), 4 bytes low first.
     */
    public static byte[] strstr(byte[] haystack, String needle, byte[] out4) {
        if (haystack == null || needle == null) {
            return null;
        }
        byte[] n = CommonConvert.StringToBytes(needle);
        int len = 0;
        while (len < haystack.length && haystack[len] != 0) {
            len++;
        }
        for (int i = 0; i + n.length <= len; i++) {
            int j = 0;
            while (j < n.length && haystack[i + j] == n[j]) {
                j++;
            }
            if (j == n.length) {
                if (out4 != null && out4.length >= 4) {
                    System.arraycopy(CommonConvert.intToBytes(len - i), 0, out4, 0, 4);
                }
                return Arrays.copyOfRange(haystack, i, len + 1);
            }
        }
        return null;
    }
}

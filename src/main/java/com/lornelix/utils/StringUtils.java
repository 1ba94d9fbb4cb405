package com.lornelix.utils;

/**
 * Padding and plain replace helpers.
 */
public class StringUtils {

    /** Left-pads src with pad up to len characters; longer text stays as it is. */
    public static String FillStr(String src, char pad, int len) {
        StringBuilder sb = new StringBuilder();
        String s = src == null ? "" : src;
        for (int i = s.length(); i < len; i++) {
            sb.append(pad);
        }
        return sb.append(s).toString();
    }

    public static String FillStr(long v, char pad, int len) {
        return FillStr(String.valueOf(v), pad, len);
    }

    /** Replaces every occurrence of target (no regex). */
    public static String replace(String src, String target, String replacement) {
        if (src == null || target == null || target.length() == 0) {
            return src;
        }
        return src.replace(target, replacement == null ? "" : replacement);
    }
}

package com.lornelix.ccbjhzf.utils;

/**
 * The string helpers the ccbjhzf files use; the same as com.lornelix.utils.StringUtils.
 */
public class StringUtils {

    public static String FillStr(String src, char pad, int len) {
        return com.lornelix.utils.StringUtils.FillStr(src, pad, len);
    }

    public static String replace(String src, String target, String replacement) {
        return com.lornelix.utils.StringUtils.replace(src, target, replacement);
    }
}

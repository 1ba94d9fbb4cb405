/*
 * Each method passes its argument unchanged to the same-named static method of
 * com.lornelix.utils.CommonConvert and returns its result, so null and malformed input behave
 * exactly as there.
 */
package com.lornelix.ccbjhzf.utils;

/**
 * The conversions the ccbjhzf files use; the same as com.lornelix.utils.CommonConvert.
 */
public class CommonConvert {

    public static String bytes2HexString(byte[] src) {
        return com.lornelix.utils.CommonConvert.bytes2HexString(src);
    }

    public static byte[] hexStringToByte(String hex) {
        return com.lornelix.utils.CommonConvert.hexStringToByte(hex);
    }

    public static String BytesToString(byte[] src) {
        return com.lornelix.utils.CommonConvert.BytesToString(src);
    }

    public static byte[] StringToBytes(String src) {
        return com.lornelix.utils.CommonConvert.StringToBytes(src);
    }

    public static byte[] intToBytes(int v) {
        return com.lornelix.utils.CommonConvert.intToBytes(v);
    }
}

package com.lornelix.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /** 32-character hex MD5 of the UTF-8 text. */
    public static String get32MD5Str(String src) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            return CommonConvert.bytes2HexString(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

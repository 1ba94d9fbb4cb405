package com.lornelix.commons.codec;

/**
 * Base64 解码, 忽略换行等非 Base64 字符
 */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    public static byte[] decode(String encoded) {
        return java.util.Base64.getMimeDecoder().decode(encoded);
    }
}

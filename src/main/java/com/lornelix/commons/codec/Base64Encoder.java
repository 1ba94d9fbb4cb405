package com.lornelix.commons.codec;

/**
 * Base64 编码 (MIME 风格, 每 76 字符换行)
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getMimeEncoder().encodeToString(data);
    }
}

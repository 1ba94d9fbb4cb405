package com.lornelix.utils;

/**
 * Base64 with the call shape of android.util.Base64 (flags 0 only). Decoding skips every byte
 * outside the alphabet, so NUL padding after the text is ignored.
 */
public class Base64 {

    public static byte[] encode(byte[] input, int flags) {
        return java.util.Base64.getEncoder().encode(input);
    }

    public static byte[] decode(byte[] input, int flags) {
        return java.util.Base64.getMimeDecoder().decode(input);
    }
}

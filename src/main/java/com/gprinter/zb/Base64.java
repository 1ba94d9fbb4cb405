package com.gprinter.zb;

/**
 * Base64 text of bytes.
 */
public class Base64 {
    /** Option: break the text into 76-character lines. */
    public static final int DO_BREAK_LINES = 8;

    public static String encodeBytes(byte[] source, int options) {
        java.util.Base64.Encoder encoder = (options & DO_BREAK_LINES) != 0
                ? java.util.Base64.getMimeEncoder(76, new byte[]{'\n'})
                : java.util.Base64.getEncoder();
        return encoder.encodeToString(source);
    }
}

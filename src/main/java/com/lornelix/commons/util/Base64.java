package com.lornelix.commons.util;

import com.lornelix.commons.codec.Base64Decoder;
import com.lornelix.commons.codec.Base64Encoder;

/**
 * Base64 Base64工具类.
 */
public final class Base64 {

    /**
     *
     * 对字节数组进行Base64 Encode，返回对应的BASE64字符串.
     *
     * @param buffer - 需要进行Base64 Ecode的字节数组.
     * @return 返回对应的BASE64字符串
     */
    public static String encode(final byte[] buffer) {
        return Base64Encoder.encode(buffer);
    }

    /**
     *
     * 对字节数组进行Base64 Encode<br>
     *
     * 若newLine为true，则保留编码结果中的换行<br> 若newLine为false，则去除编码结果中的所有空白字符<br>
     *
     * @param buffer - 需要进行Base64 Ecode的字节数组.
     * @param newLine - 是否保留换行.
     * @return 返回对应的BASE64字符串
     */
    public static String encode(final byte[] buffer, final boolean newLine) {
        String s = Base64Encoder.encode(buffer);
        if (!newLine) {
            // Every whitespace run is removed, so any line breaks in the encoder output are
            // dropped and the result is a single line.
            s = s.replaceAll("[\\s]+", "");
        }

        return s;
    }

    /**
     *
     * 对Base64字符串进行Decode，返回对应的字节数组.
     *
     * @param encoded - 需要进行Base64 Decode的字符串
     * @return 返回对应的字节数组
     */
    public static byte[] decode(final String encoded) {
        return Base64Decoder.decode(encoded);
    }

}

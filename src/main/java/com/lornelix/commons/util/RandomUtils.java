package com.lornelix.commons.util;

import java.security.SecureRandom;

/**
 * 随机数 (密钥材料, 用 SecureRandom)
 */
public final class RandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * @param hexChars 十六进制字符个数
     */
    public static String randomHex(int hexChars) {
        byte[] b = new byte[(hexChars + 1) / 2];
        RANDOM.nextBytes(b);
        return HexDump.toHexString(b).substring(0, hexChars);
    }
}

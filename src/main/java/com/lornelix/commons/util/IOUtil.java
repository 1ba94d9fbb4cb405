package com.lornelix.commons.util;

import java.io.Closeable;

/**
 * IO 工具
 */
public final class IOUtil {

    private IOUtil() {
    }

    /**
     * 关闭流, 忽略 null 与异常
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
                // 忽略
            }
        }
    }
}

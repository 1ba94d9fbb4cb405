package com.lornelix.commons.util;

import java.util.UUID;

/**
 * UUID 工具
 */
public final class JUUID {

    private JUUID() {
    }

    public static String randomStringUUID() {
        return UUID.randomUUID().toString();
    }
}

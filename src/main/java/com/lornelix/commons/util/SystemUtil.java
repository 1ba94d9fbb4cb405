package com.lornelix.commons.util;

import java.nio.charset.Charset;

/**
 * 系统属性常量
 */
public final class SystemUtil {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    public static final String FILE_ENCODING = System.getProperty("file.encoding", Charset.defaultCharset().name());

    public static final String JAVA_VM_VERSION = System.getProperty("java.vm.version", "");

    private SystemUtil() {
    }
}

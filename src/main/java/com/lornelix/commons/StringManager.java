/*
 * Caches one StringManager per package in a static concurrent map; each loads that package's
 * LocalStrings bundle once, for the default locale, at construction. Lookups return null when the
 * bundle, key or entry is missing; the varargs form fills a MessageFormat pattern.
 */
package com.lornelix.commons;

import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按包取消息: 每个包一个 &lt;包名&gt;/LocalStrings.properties
 */
public class StringManager {

    private static final Map<String, StringManager> MANAGERS = new ConcurrentHashMap<String, StringManager>();

    private final ResourceBundle bundle;

    private StringManager(String packageName) {
        ResourceBundle b = null;
        try {
            b = ResourceBundle.getBundle(packageName + ".LocalStrings");
        } catch (MissingResourceException e) {
            // 无此包的消息文件, 一律返回 null
        }
        bundle = b;
    }

    public static StringManager getManager(Class<?> clazz) {
        // A class with no Package is keyed by the empty package name.
        String pkg = clazz.getPackage() == null ? "" : clazz.getPackage().getName();
        StringManager sm = MANAGERS.get(pkg);
        if (sm == null) {
            sm = new StringManager(pkg);
            MANAGERS.put(pkg, sm);
        }
        return sm;
    }

    /**
     * Same as getManager.
     */
    public static StringManager get(Class<?> clazz) {
        return getManager(clazz);
    }

    /**
     * @return 消息, 无此 key 时为 null
     */
    public String getString(String key) {
        if (bundle == null || key == null) {
            return null;
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * 按 MessageFormat 填入参数; 无此 key 时返回 key 与参数
     */
    public String getString(String key, Object... args) {
        String pattern = getString(key);
        if (pattern == null) {
            // The fallback keeps the arguments visible: key "a.b" with args 1 and "x" gives "a.b 1
            // x"; a null key prints as null.
            StringBuilder sb = new StringBuilder(String.valueOf(key));
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
        // MessageFormat treats single quotes as escapes; pattern "{0} files" with 3 gives "3
        // files".
        return MessageFormat.format(pattern, args);
    }
}

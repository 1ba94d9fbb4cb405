/*
 * Serializable name-to-value store with its own id, where entries can also be keyed by a class.
 * Typed getters read a stored value as Boolean, Double, Integer, Long, String, List or byte array.
 */
package com.lornelix.commons;

import java.io.Serializable;
import java.util.List;

/**
 * 上下文
 */
public interface Context extends Serializable {


    String getId();

    void setAttribute(String name, Object value);

    /**
     * Paired with getAttribute(Class): DefaultContext stores the value under its runtime class
     * name.
     */
    void setAttribute(Object value);

    Object getAttribute(String name);

    Object getAttribute(Class cls);

    void removeAttribute(Object name);

    void set(String name, Object value);

    void set(Object value);

    <T> T get(Class<T> cls);

    Object get(String name);

    <T> T get(String name, Class<T> cls);

    void remove(Object key);

    Boolean getBoolean(String name);

    /**
     * In DefaultContext the default is returned both for a missing name and for a value that fails
     * to convert.
     */
    boolean getBoolean(String name, boolean defaultValue);

    byte[] getBytes(String name);

    Double getDouble(String name);

    double getDouble(String name, double defaultValue);

    Integer getInt(String name);

    int getInt(String name, int defaultValue);

    Long getLong(String name);

    long getLong(String name, long defaultValue);

    String getString(String name);

    List getList(String name);
}

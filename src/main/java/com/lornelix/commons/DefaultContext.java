/*
 * Implements Context on one ConcurrentHashMap. Keys are either given names or class names, and
 * every set, get and remove alias routes to the attribute methods. The typed getters return a
 * value as-is when it already has the wanted type and otherwise parse its toString(). The forms
 * without a default throw on a value that can't be parsed, while the forms with a default return
 * the default instead.
 */
package com.lornelix.commons;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认上线文接口实现
 */
public class DefaultContext implements Context {

    private static final long serialVersionUID = 2917540367065392394L;
    /**
     * Fixed when the instance is created and unique per instance; getId returns it unchanged.
     */
    private final String id = UUID.randomUUID().toString();
    /**
     * ConcurrentHashMap rejects null keys and null values, which is why every method screens out
     * nulls before touching the map.
     */
    private final ConcurrentHashMap attributes = new ConcurrentHashMap();


    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setAttribute(String key, Object value) {
        if (key == null) {
            return;
        }
        // A null value deletes the entry, so set(name, null) works as a remove instead of
        // throwing.
        if (value == null) {
            attributes.remove(key);
            return;
        }
        attributes.put(key, value);
    }

    @Override
    public void setAttribute(Object value) {
        if (value == null) {
            return;
        }
        // The key is the runtime class, so an ArrayList is stored under "java.util.ArrayList" and
        // get(List.class) will not find it.
        attributes.put(value.getClass().getName(), value);
    }

    @Override
    public Object getAttribute(String name) {
        if (name == null) {
            return null;
        }
        return attributes.get(name);
    }

    @Override
    public Object getAttribute(Class cls) {
        if (cls == null) {
            return null;
        }
        return attributes.get(cls.getName());
    }

    @Override
    public void removeAttribute(Object name) {
        if (name == null) {
            return;
        }
        attributes.remove(name);
    }

    @Override
    public void set(String name, Object value) {
        setAttribute(name, value);
    }

    @Override
    public void set(Object value) {
        setAttribute(value);
    }

    @Override
    public <T> T get(Class<T> cls) {
        // The cast is unchecked, so a stored value of another type surfaces as ClassCastException
        // where the caller assigns it.
        return (T) getAttribute(cls);
    }

    @Override
    public Object get(String name) {
        return getAttribute(name);
    }

    @Override
    public <T> T get(String name, Class<T> cls) {
        return (T) getAttribute(name);
    }

    @Override
    public void remove(Object key) {
        removeAttribute(key);
    }

    @Override
    public Boolean getBoolean(String name) {
        Object val = getAttribute(name);
        if (val == null) {
            return null;
        }
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        // Boolean.valueOf gives true only for "true" in any letter case; every other string gives
        // false.
        return Boolean.valueOf(val.toString());
    }

    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        Object val = getAttribute(name);
        if (val == null) {
            return defaultValue;
        }
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        try {
            return Boolean.valueOf(val.toString());
        } catch (Exception exp) {
            return defaultValue;
        }
    }

    @Override
    public byte[] getBytes(String name) {
        Object val = getAttribute(name);
        if (val instanceof byte[]) {
            return (byte[]) val;
        }
        return null;
    }

    @Override
    public Double getDouble(String name) {
        Object val = getAttribute(name);
        if (val == null) {
            return null;
        }
        if (val instanceof Double) {
            return (Double) val;
        }
        // Non-Double values are parsed from their text: an Integer 3 gives 3.0, while "abc" throws
        // NumberFormatException.
        return Double.valueOf(val.toString());
    }

    @Override
    public double getDouble(String name, double defaultValue) {
        Object val = getAttribute(name);
        if (val == null) {
            return defaultValue;
        }
        if (val instanceof Double) {
            return (Double) val;
        }
        // For example "abc" cannot be parsed, so defaultValue is returned.
        try {
            return Double.valueOf(val.toString());
        } catch (Exception exp) {
            return defaultValue;
        }
    }

    @Override
    public Integer getInt(String name) {
        Object val = getAttribute(name);
        if (val == null) {
            return null;
        }
        if (val instanceof Integer) {
            return (Integer) val;
        }
        // Text such as "3.5" or a Double 2.0 (text "2.0") is not a valid integer and throws
        // NumberFormatException.
        return Integer.valueOf(val.toString());
    }

    @Override
    public int getInt(String name, int defaultValue) {
        Object val = getAttribute(name);
        if (val == null) {
            return defaultValue;
        }
        if (val instanceof Integer) {
            return (Integer) val;
        }
        try {
            // Here the same unparsable text yields defaultValue instead of an exception.
            return Integer.valueOf(val.toString());
        } catch (Exception exp) {
            return defaultValue;
        }
    }

    @Override
    public Long getLong(String name) {
        Object val = getAttribute(name);
        if (val == null) {
            return null;
        }
        if (val instanceof Long) {
            return (Long) val;
        }
        // Values like an Integer 7 parse fine ("7" gives 7L), but decimal text throws.
        return Long.valueOf(val.toString());
    }

    @Override
    public long getLong(String name, long defaultValue) {
        Object val = getAttribute(name);
        if (val == null) {
            return defaultValue;
        }
        if (val instanceof Long) {
            return (Long) val;
        }
        try {
            return Long.valueOf(val.toString());
        } catch (Exception exp) {
            return defaultValue;
        }
    }

    @Override
    public String getString(String name) {
        Object val = getAttribute(name);
        if (val == null) {
            return null;
        }
        // Any stored object is accepted and returned as its toString() text.
        return val.toString();
    }

    @Override
    public List getList(String name) {
        Object val = getAttribute(name);
        if (val instanceof List) {
            // A value of another type gives null, the same as a missing name.
            return (List) val;
        }
        return null;
    }
}

package com.selvelio.cclselfpos.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvelio.utilcode.util.Utils;

/**
 * Persistent key/value store behind Config, kept in SharedPreferences of the application set by
 * BaseApplication (Utils.init). Writes are committed at once, since the app may end its process
 * right after a setting is saved (ActivityUtils.AppExit).
 */
public class DataManager {
    private static final String PREFS_NAME = "ccl_config";

    // Not kept in a field: the framework caches it, and the application may be replaced (tests).
    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }
}

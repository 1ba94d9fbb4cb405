/*
 * Wraps Android Log; String.valueOf makes a null message log as the text null, and the
 * one-argument e uses the fixed tag.
 */
package com.gprinter.utils;

import android.util.Log;

/**
 * SDK log helper.
 */
public class LogUtils {
    private static final String TAG = "gprinter";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

package com.selvelio.utilcode.util;

import android.app.Application;

/**
 * Holds the Application for the other utilities, which take no Context of their own.
 * BaseApplication calls init in onCreate.
 */
public final class Utils {

    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        if (sApp == null) {
            throw new IllegalStateException("Utils.init(Application) has not been called");
        }
        return sApp;
    }
}

/*
 * Stand-in for xUtils3's x (org.xutils:xutils), which no Maven registry serves: only the members
 * this app calls.
 */
package org.xutils;

import android.app.Application;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public final class x {

    private x() {
    }

    /** Global setup, done once from Application.onCreate. */
    public static class Ext {
        private static Application app;
        private static boolean debug;

        private Ext() {
        }

        public static void init(Application app) {
            Ext.app = app;
        }

        public static void setDebug(boolean debug) {
            Ext.debug = debug;
        }

        /** Used for every HTTPS connection made through HttpsURLConnection. */
        public static void setDefaultHostnameVerifier(HostnameVerifier hostnameVerifier) {
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        }
    }
}

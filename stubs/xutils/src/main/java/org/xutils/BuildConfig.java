/*
 * Stand-in for xUtils3's BuildConfig (org.xutils:xutils), which no Maven registry serves: only the
 * members this app calls.
 */
package org.xutils;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}

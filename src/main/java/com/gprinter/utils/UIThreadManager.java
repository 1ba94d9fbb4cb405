/*
 * Runs the runnable synchronously when called on the main thread; from other threads posts it to
 * the main looper instead.
 */
package com.gprinter.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on the main thread.
 */
public class UIThreadManager {

    public static void onUIThread(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (Looper.myLooper() == main) {
            runnable.run();
        } else {
            new Handler(main).post(runnable);
        }
    }
}

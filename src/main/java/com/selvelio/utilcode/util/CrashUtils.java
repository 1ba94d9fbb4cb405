/*
 * Only the first init replaces the default handler, capturing the one before it; later calls only
 * swap the listener, so the chain is never wrapped twice. At crash time the handler reads the
 * current listener and gives it a text with the time, the thread and the full stack. Then it
 * delegates.
 */
package com.selvelio.utilcode.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reports uncaught exceptions to a listener, then passes them on to the handler that was
 * installed before (on Android the one that ends the process).
 */
public final class CrashUtils {

    /**
     * Volatile because init sets it on one thread and the handler reads it on whichever thread
     * crashes.
     */
    private static volatile OnCrashListener sListener;
    private static boolean sInstalled;

    private CrashUtils() {
    }

    public interface OnCrashListener {
        void onCrash(String crashInfo, Throwable e);
    }

    public static synchronized void init(OnCrashListener listener) {
        sListener = listener;
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        // Captured before the replacement, so the delegation below reaches the handler that was in
        // place.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                OnCrashListener l = sListener;
                if (l != null) {
                    try {
                        l.onCrash(buildCrashInfo(t, e), e);
                    } catch (Throwable ignored) {
                        // the listener must not hide the original crash
                    }
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                } else {
                    // With no earlier handler, prints the thread name and the stack to stderr in
                    // the JVM's default style.
                    System.err.print("Exception in thread \"" + t.getName() + "\" ");
                    e.printStackTrace();
                }
            }
        });
    }

    private static String buildCrashInfo(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("************* Crash Head ****************");
        pw.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date()));
        pw.println("Thread: " + t.getName() + " (id " + t.getId() + ")");
        pw.println("************* Crash Stack ****************");
        // printStackTrace also writes each cause and each suppressed exception.
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}

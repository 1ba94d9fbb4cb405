package com.selvelio.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Long toasts, shown on the main thread whatever thread calls. A new toast replaces the one still
 * on screen, so messages do not queue up.
 */
public final class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void showLong(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    public static void showLong(int resId) {
        showLong(Utils.getApp().getResources().getText(resId));
    }

    private static void show(CharSequence text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(Utils.getApp(), text == null ? "null" : text, Toast.LENGTH_LONG);
        sToast.show();
    }
}

/*
 * Each public method wraps its work in a Runnable handed to runOnUi. The Runnable checks that the
 * activity can still host a window, builds an AlertDialog and passes it to show, which dismisses
 * the previous dialog and records the new one in sDialog. sDialog is read and written only inside
 * code that runs on the main thread. A dismiss listener set in show clears the field when its
 * dialog closes by any route.
 */
package com.selvelio.dialogutilslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * System-style message and confirm dialogs (android.app.AlertDialog), always shown on the UI
 * thread. This class keeps at most one dialog on screen: a new one replaces the old, and
 * dismissProgress closes it.
 */
public final class SYSDiaLogUtils {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static Dialog sDialog;

    private SYSDiaLogUtils() {
    }

    public enum SYSConfirmType {
        /**
         * The only type; iconOf gives the info icon for it.
         */
        Tip
    }

    /** Left is the cancel button, right the confirm button; exactly one of them is true. */
    public interface SYSConfirmListener {
        void onClickButton(boolean clickLeft, boolean clickRight);
    }

    public static void showErrorDialog(Activity activity, String title, String msg, String button, boolean cancelable) {
        showMessage(activity, android.R.drawable.ic_dialog_alert, title, msg, button, cancelable);
    }

    public static void showInfoDialog(Activity activity, String title, String msg, String button, boolean cancelable) {
        showMessage(activity, android.R.drawable.ic_dialog_info, title, msg, button, cancelable);
    }

    /**
     * Two buttons, "取消" on the left and "确定" on the right. Cancelling the dialog (when
     * cancelable) counts as the left button.
     */
    public static void showConfirmDialog(final Activity activity, final boolean cancelable, final SYSConfirmType type,
                                         final String title, final String msg, final SYSConfirmListener listener) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The activity may finish between the post and this run, and a dialog added to a
                // dead window fails, so the request is dropped and the listener is never called.
                if (!usable(activity)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setIcon(iconOf(type))
                        .setTitle(emptyToNull(title))
                        .setMessage(emptyToNull(msg))
                        .setCancelable(cancelable)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyListener(listener, true, false);
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyListener(listener, false, true);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The back key or an outside touch lands here. A button click
                                // dismisses without cancelling, so the listener hears once per
                                // dialog. A dialog replaced by show or closed by dismissProgress
                                // reports nothing.
                                notifyListener(listener, true, false);
                            }
                        });
                show(builder.create());
            }
        });
    }

    /** Closes the dialog this class is showing, if any. */
    public static void dismissProgress() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = sDialog;
                // Cleared before dismissing, so the dismiss listener finds the field already
                // empty; a dialog that is no longer showing is just forgotten.
                sDialog = null;
                dismissQuietly(dialog);
            }
        });
    }

    private static void showMessage(final Activity activity, final int icon, final String title, final String msg,
                                    final String button, final boolean cancelable) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!usable(activity)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setIcon(icon)
                        .setTitle(emptyToNull(title))
                        .setMessage(emptyToNull(msg))
                        .setCancelable(cancelable)
                        .setPositiveButton(TextUtils.isEmpty(button) ? "确定" : button, null);
                show(builder.create());
            }
        });
    }

    private static int iconOf(SYSConfirmType type) {
        // type must not be null: switching on a null enum throws NullPointerException.
        switch (type) {
            case Tip:
            default:
                return android.R.drawable.ic_dialog_info;
        }
    }

    private static void show(Dialog dialog) {
        dismissQuietly(sDialog);
        sDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The callback may arrive after a newer dialog has taken the field; comparing with
                // d keeps it from clearing the newer one.
                if (sDialog == d) {
                    sDialog = null;
                }
            }
        });
        dialog.show();
    }

    private static void notifyListener(SYSConfirmListener listener, boolean left, boolean right) {
        if (listener != null) {
            listener.onClickButton(left, right);
        }
    }

    private static void dismissQuietly(Dialog dialog) {
        // Skips dialogs already closed; dismissing one whose window is gone can throw, which the
        // catch below absorbs.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException ignored) {
            // its activity window is already gone
        }
    }

    private static boolean usable(Activity activity) {
        // Activity.isDestroyed exists from API 17 on.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static CharSequence emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    private static void runOnUi(Runnable r) {
        // On the main thread the work runs at once, before this call returns; from other threads
        // it is queued and runs later in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN_HANDLER.post(r);
        }
    }
}

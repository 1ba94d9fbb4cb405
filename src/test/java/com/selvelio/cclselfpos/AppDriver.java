package com.selvelio.cclselfpos;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.activities.SplashActivity;
import com.selvelio.cclselfpos.http.OkHttpHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.cloud.CloudServer;
import stubs.erp.ErpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric from its manifest and does only the host's part: it grants the
 * permission and overlay prompts as a user would, opens the activities the app starts, turns script
 * lines into scanner key events, taps and typed text, advances the clock, and tells what shows.
 */
public class AppDriver {
    private final PrintStream out;
    private Activity current;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;

    public AppDriver(PrintStream out) {
        this.out = out;
    }

    /** The ERP and update-cloud stand-ins, once started. */
    public ErpServer erp;
    public CloudServer cloud;
    private int erpPort;
    private int cloudPort;

    /** Starts the ERP and update-cloud stand-ins on this machine (port 0: any free port). */
    public void startHosts(Path cloudData) throws IOException {
        erp = new ErpServer(Paths.get("stubs/servers/erp-data.json"));
        erpPort = erp.start(0);
        cloud = new CloudServer(cloudData, null);
        cloudPort = cloud.start(0);
    }

    public void stopHosts() {
        // the app's pages leave the event bus only when destroyed, and the bus outlives a test
        for (ActivityController<? extends Activity> c : started) {
            c.get().finish();
        }
        settle(100);
        erp.stop();
        cloud.stop();
    }

    /** Fills and saves the Settings page, pointing the app at the stand-ins with the given store. */
    public void settings(String store) {
        line("type et_setting_server http://127.0.0.1:" + erpPort);
        line("type et_setting_cclurl http://127.0.0.1:" + cloudPort);
        line("type et_setting_store " + store);
        line("type et_setting_operator 01");
        line("type et_setting_account selfpos@shop.example");
        line("type et_setting_password Selfpos-2024");
        line("tap btn_setting_save");
    }

    public Activity activity() {
        return current;
    }

    /** Launches the app from its launcher activity, as a tap on its icon does. */
    public void launch() {
        say("launch");
        current = open(Robolectric.buildActivity(SplashActivity.class));
        settle(3000);
    }

    /** Runs the main thread for the given clock time, in steps, letting background threads work. */
    public void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
                // requests in flight finish first (their replies go to the main thread), at most 3 s
                for (int i = 0; i < 600 && OkHttpHelper.getInstance().getClient().dispatcher().runningCallsCount() > 0; i++) {
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            host();
        }
        ShadowLooper.idleMainLooper();
    }

    /** What the host does between steps: answers prompts and opens what the app starts. */
    private void host() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
            if (c.get().isFinishing()) {
                started.remove(c);
                c.pause().stop().destroy();
            }
        }
        if (current == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(current);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            say("host: allow " + String.join(", ", request.requestedPermissions));
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent next = shadow.getNextStartedActivity();
        if (next == null) {
            return;
        }
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
            say("host: allow drawing over other apps, then start the app again");
            ShadowSettings.setCanDrawOverlays(true);
            current.finish();
            current = open(Robolectric.buildActivity(SplashActivity.class));
        } else if (next.getComponent() != null
                && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            current = open(Robolectric.buildActivity(MainActivity.class, next));
        } else if (!next.getAction().endsWith("REQUEST_PERMISSIONS")) {
            say("host: intent " + next);
        }
    }

    private Activity open(ActivityController<? extends Activity> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    /** Carries out one script line, then tells what shows. */
    public void line(String line) {
        String l = line.trim();
        if (l.isEmpty() || l.startsWith("#")) {
            return;
        }
        int until = l.indexOf(" until ");
        if (until > 0) {
            // Calls the device check (Global.CJFLag) lets through only now and then are repeated, boundedly.
            String text = l.substring(until + 7).trim();
            l = l.substring(0, until);
            for (int i = 0; i < 30 && !screen().contains(text); i++) {
                line(l);
            }
            return;
        }
        out.println("> " + l);
        String[] p = l.split("\\s+", 3);
        switch (p[0]) {
            case "scan":
                scan(p[1]);
                break;
            case "tap":
                tap(p[1]);
                break;
            case "type":
                type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "wait":
                settle((long) (Double.parseDouble(p[1]) * 1000));
                break;
            case "restart":
                for (Activity a : new Activity[]{current}) {
                    a.finish();
                }
                settle(500);
                launch();
                break;
            default:
                throw new IllegalArgumentException("unknown line: " + l);
        }
        out.println(screen());
    }

    /** A keyboard-wedge scanner: one key press a character, then ENTER, into a shown dialog if there is one. */
    public void scan(String code) {
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window.Callback target = dialog != null && dialog.isShowing() ? dialog : current;
        for (KeyEvent e : map.getEvents(code.toCharArray())) {
            target.dispatchKeyEvent(e);
        }
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle(1000);
    }

    public void tap(String idName) {
        find(idName).performClick();
        settle(1000);
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle(200);
    }

    /** The shown view with that id name (the app's, else Android's: button1 is a dialog's right button), in the newest window that has one. */
    public View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        if (id == 0) {
            id = current.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no view shows with id " + idName + "\n" + screen());
    }

    /** The page that shows, and the texts of every window, newest last. */
    public String screen() {
        StringBuilder b = new StringBuilder("[" + current.getClass().getSimpleName());
        if (!current.isFinishing() && current.getFragmentManager() != null) {
            for (Fragment f : current.getFragmentManager().getFragments()) {
                if (f.isAdded() && !f.isHidden() && f.getClass().getName().startsWith("com.selvelio")) {
                    b.append(" / ").append(f.getClass().getSimpleName());
                }
            }
        }
        b.append("]");
        for (View root : roots()) {
            if (root.isShown()) {
                StringBuilder w = new StringBuilder();
                texts(root, w);
                if (w.length() > 0) {
                    b.append("\n  ").append(w.toString().trim());
                }
            }
        }
        return b.toString();
    }

    /** Every visible text of the windows, for tests. */
    public String texts() {
        StringBuilder w = new StringBuilder();
        for (View root : roots()) {
            if (root.isShown()) {
                texts(root, w);
            }
        }
        return w.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "(" + ((EditText) v).getHint() + ")";
            }
            if (t.length() > 0) {
                b.append(v instanceof EditText ? "{" + t + "}" : t.toString().replace('\n', ' ')).append(" | ");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), b);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void say(String s) {
        out.println("* " + s);
    }
}

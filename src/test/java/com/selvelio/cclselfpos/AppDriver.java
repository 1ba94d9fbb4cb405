package com.selvelio.cclselfpos;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v7.widget.RecyclerView;

import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.activities.MainPresentation;
import com.selvelio.cclselfpos.activities.SplashActivity;
import com.youth.banner.Banner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
    private Toast toastSeen;
    /** The last installer intent the app started, if any. */
    public Intent installerIntent;

    public AppDriver(PrintStream out) {
        this.out = out;
    }

    /** The ERP and update-cloud stand-ins, once started. */
    public ErpServer erp;
    public CloudServer cloud;
    /** The folder where the cloud stand-in keeps the uploaded log zips. */
    public Path uploads;
    private int erpPort;
    private int cloudPort;

    /** Starts the ERP and update-cloud stand-ins on this machine (port 0: any free port). */
    public void startHosts(Path cloudData) throws IOException {
        erp = new ErpServer(Paths.get("stubs/servers/erp-data.json"));
        erpPort = erp.start(0);
        uploads = Files.createTempDirectory("cloud-uploads");
        cloud = new CloudServer(cloudData, uploads);
        cloudPort = cloud.start(0);
    }

    /** Closes the app's activities (their pages leave the process-wide EventBus), then stops the stand-ins. */
    public void stopHosts() {
        for (ActivityController<? extends Activity> c : started) {
            c.get().finish();
        }
        settle(500);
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
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != toastSeen) {
            toastSeen = toast;
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        installer();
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

    /** The package installer the app opens from its application context: the host shows the file it gets. */
    private void installer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = shadowOf(app).peekNextStartedActivity();
        if (i == null || !"application/vnd.android.package-archive".equals(i.getType())) {
            return;
        }
        installerIntent = shadowOf(app).getNextStartedActivity();
        long size = -1;
        try (Cursor c = app.getContentResolver().query(i.getData(), new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                size = c.getLong(0);
            }
        }
        say("host: intent " + i + ", the installer reads " + size + " bytes");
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
                for (String part : l.split(" ; ")) {
                    line(part);
                }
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
                if (p.length > 2) {
                    // quick taps, 100 ms apart
                    for (int i = Integer.parseInt(p[2]); i > 0; i--) {
                        find(p[1]).performClick();
                        settle(100);
                    }
                    settle(1000);
                } else {
                    tap(p[1]);
                }
                break;
            case "display":
                // a second display (1920x1080); MainActivity shows its MainPresentation on it when it starts
                ShadowDisplayManager.addDisplay("w1920dp-h1080dp-land");
                break;
            case "network":
                network(p[1]);
                break;
            case "version":
                installed(p[1]);
                break;
            case "package":
                packageChanged("android.intent.action.PACKAGE_" + p[1].toUpperCase());
                break;
            case "type":
                type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "keys":
                keys(p[1], p[2]);
                break;
            case "press":
                press(p[1], p[2]);
                break;
            case "row":
                row(p[1], p[2]);
                break;
            case "touch":
                touch(find(p[1]));
                settle(1000);
                break;
            case "sleep":
                // wall-clock time, for threads that sleep on it (the second screen's clock)
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(p[1]) * 1000);
                     System.currentTimeMillis() < end; ) {
                    settle(100);
                }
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

    /** A keyboard-wedge scanner: one key press a character, then ENTER. */
    public void scan(String code) {
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (KeyEvent e : map.getEvents(code.toCharArray())) {
            current.dispatchKeyEvent(e);
        }
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle(1000);
    }

    /** The device's network becomes wifi, mobile, ethernet or none, and the system says so. */
    public void network(String kind) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (!kind.equals("none")) {
            int type = kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI
                    : kind.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_ETHERNET;
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
        }
        ShadowConnectivityManager scm = shadowOf(cm);
        scm.clearAllNetworks();
        if (info != null) {
            scm.addNetwork(ShadowNetwork.newInstance(1), info);
        }
        scm.setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(500);
    }

    /** The versionName the package manager reports for the installed build (the manifest's by default). */
    @SuppressWarnings("unchecked")
    public void installed(String versionName) {
        try {
            Field infos = ShadowPackageManager.class.getDeclaredField("packageInfos");
            infos.setAccessible(true);
            ((Map<?, PackageInfo>) infos.get(null)).get(RuntimeEnvironment.getApplication().getPackageName())
                    .versionName = versionName;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's broadcast for this app's package (e.g. the installer replaced it), to the manifest's receivers. */
    public void packageChanged(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + app.getPackageName()));
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            say("host: " + action + " to " + r.activityInfo.name);
            try {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).getConstructor().newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        settle(500);
    }

    public void tap(String idName) {
        find(idName).performClick();
        settle(1000);
    }

    /** Presses, on the shown keyboard with that id, the key labelled with each character of the text. */
    public void keys(String idName, String text) {
        View board = find(idName);
        for (char c : text.toCharArray()) {
            View key = key(board, String.valueOf(c));
            if (key == null) {
                throw new AssertionError("no key " + c + " on " + idName);
            }
            key.performClick();
        }
        settle(200);
    }

    /** Taps, inside the shown view with that id (e.g. a grid of names), the button with that label. */
    public void press(String idName, String label) {
        View key = key(find(idName), label);
        if (key == null) {
            throw new AssertionError("no button " + label + " on " + idName);
        }
        key.performClick();
        settle(1000);
    }

    /** Taps the n-th row (from 1) of the shown list with that id, or, given "n child", that row's child view. */
    public void row(String idName, String which) {
        String[] w = which.split("\\s+");
        RecyclerView list = (RecyclerView) find(idName);
        View row = list.getLayoutManager().findViewByPosition(Integer.parseInt(w[0]) - 1);
        if (row == null) {
            throw new AssertionError("no row " + w[0] + " in " + idName + "\n" + screen());
        }
        if (w.length > 1) {
            row = row.findViewById(current.getResources().getIdentifier(w[1], "id", current.getPackageName()));
        }
        row.performClick();
        settle(1000);
    }

    /** A finger down and up in the middle of the view, through the view's touch handling. */
    public void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View key(View v, String label) {
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().equals(label)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View k = key(((ViewGroup) v).getChildAt(i), label);
                if (k != null) {
                    return k;
                }
            }
        }
        return null;
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle(200);
    }

    /** The shown view with that id name, in the newest window that has one; "2:" names one on the second screen. */
    public View find(String idName) {
        boolean second = idName.startsWith("2:");
        idName = idName.substring(second ? 2 : 0);
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        List<View> roots = roots();
        if (second) {
            roots.retainAll(List.of(MainActivity.mainPresentation.getWindow().getDecorView()));
        }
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
                    b.append("\n  ").append(secondScreen(root) ? "second screen: " : "").append(w.toString().trim());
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
        if (v instanceof Banner) {
            b.append("[advert] | ");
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

    /** Whether the window is the second screen's (MainPresentation). */
    private static boolean secondScreen(View root) {
        MainPresentation p = MainActivity.mainPresentation;
        return p != null && p.getWindow() != null && p.getWindow().getDecorView() == root;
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

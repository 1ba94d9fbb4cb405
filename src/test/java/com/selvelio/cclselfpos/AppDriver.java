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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.support.v7.widget.RecyclerView;

import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.activities.MainPresentation;
import com.selvelio.cclselfpos.activities.SplashActivity;
import com.selvelio.cclselfpos.device.printer.UsbPrintManager;
import com.selvelio.cclselfpos.http.OkHttpHelper;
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
        startHosts(Paths.get("stubs/servers/erp-data.json"), cloudData);
    }

    public void startHosts(Path erpData, Path cloudData) throws IOException {
        erp = new ErpServer(erpData);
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
        // a start is a new process: the second-screen clocks of earlier starts end with theirs
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MainPresentation.TimeThread) {
                t.interrupt();
            }
        }
        current = open(Robolectric.buildActivity(SplashActivity.class));
        settle(3000);
    }

    /** Leaves the app: its activity finishes and is destroyed, releasing what it registered (buses, printer). */
    public void close() {
        if (current != null) {
            current.finish();
            settle(500);
        }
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
            say("host: allow drawing over other apps, then return to the app");
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(current).receiveResult(next, Activity.RESULT_OK, null);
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
        if (!l.equals("printer wait")) {
            printFrom = printer.printed.length();
        }
        String[] p = l.split("\\s+", 3);
        switch (p[0]) {
            case "scan":
                scan(p[1]);
                break;
            case "tap":
                if (p.length > 2) {
                    tap(p[1], Integer.parseInt(p[2]));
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
            case "taps":
                taps(p[1], Integer.parseInt(p[2]));
                break;
            case "pick":
                pick(l.substring(5).trim());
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
            case "printer":
                printer(p[1]);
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
        String paper = printer.printed.substring(printedShown);
        if (!paper.isEmpty()) {
            printedShown += paper.length();
            out.println("  printer:\n    " + paper.trim().replace("\n", "\n    "));
        }
    }

    /** A keyboard-wedge scanner: one key press a character, then ENTER, to the window with key focus. */
    public void scan(String code) {
        View target = focused();
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (KeyEvent e : map.getEvents(code.toCharArray())) {
            key(target, e);
        }
        key(target, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        key(target, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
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

    // The newest shown window that takes keys (a dialog or a focusable popup), else the activity.
    private View focused() {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.isShown() && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return root;
            }
        }
        return current.getWindow().getDecorView();
    }

    private void key(View target, KeyEvent e) {
        if (target == current.getWindow().getDecorView()) {
            current.dispatchKeyEvent(e);
        } else {
            target.dispatchKeyEvent(e);
        }
    }

    public void tap(String idName) {
        find(idName).performClick();
        settle(pause(idName));
    }

    // The main screen's pages take one tap a second (BaseFragment.isFastClick); the second screen's
    // buttons have no such guard, so repeated tries there let less of the pages' idle time pass.
    private static long pause(String idName) {
        return idName.startsWith("2:") ? 300 : 1000;
    }

    /** Taps the n-th (from 1) shown view with that id, e.g. a button of the n-th cart line. */
    public void tap(String idName, int n) {
        find(idName, n).performClick();
        settle(1000);
    }

    /** Taps the view count times in quick succession (100 ms apart), as for a hidden admin entry. */
    public void taps(String idName, int count) {
        for (int i = 0; i < count; i++) {
            find(idName).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        settle(1000);
    }

    /** The n-th (from 1) shown view with that id, in the newest window that has one. */
    public View find(String idName, int n) {
        List<View> views = new ArrayList<>();
        int id = id(idName);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0 && views.isEmpty(); i--) {
            all(roots.get(i), id, views);
        }
        if (views.size() < n) {
            throw new AssertionError("fewer than " + n + " views show with id " + idName + "\n" + screen());
        }
        return views.get(n - 1);
    }

    private static void all(View v, int id, List<View> found) {
        if (v.getId() == id && v.isShown()) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /**
     * Picks an entry of the shown spinner, as a tap on that entry of its dropdown does. (Robolectric
     * never makes the activity's window visible, so an open dropdown closes on the next layout.)
     */
    public void pick(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            Spinner spinner = spinner(roots.get(i));
            for (int k = 0; spinner != null && spinner.getAdapter() != null && k < spinner.getAdapter().getCount(); k++) {
                if (text.equals(String.valueOf(spinner.getAdapter().getItem(k)))) {
                    spinner.setSelection(k);
                    settle(1000);
                    return;
                }
            }
        }
        throw new AssertionError("no spinner entry shows " + text + "\n" + screen());
    }

    private static Spinner spinner(View v) {
        if (v instanceof Spinner && v.isShown()) {
            return (Spinner) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Spinner found = spinner(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        settle(pause(idName));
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

    // The app's id of that name, else the framework's (a dialog's button1/button2).
    private int id(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        return id != 0 ? id : current.getResources().getIdentifier(idName, "id", "android");
    }

    /** The shown view with that id name, in the newest window that has one; "2:" names one on the second screen. */
    public View find(String idName) {
        boolean second = idName.startsWith("2:");
        idName = idName.substring(second ? 2 : 0);
        int id = id(idName);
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

    // ---- the USB receipt printer (ReceiptPrinter) ----

    /** The printer, once a script line or a test plugs it in. */
    public final ReceiptPrinter printer = new ReceiptPrinter();
    private int printedShown;
    private int printFrom;

    /**
     * {@code printer attach}: plugs the printer in, allowed for the app, and Android announces it;
     * {@code printer plug}: plugs it in unannounced, so only the app's watcher check finds it;
     * {@code printer found}: waits until the app has it open; {@code printer wait}: until it has cut the paper;
     * {@code printer paper-out} / {@code printer paper-in}: what its paper sensor reports.
     */
    public void printer(String what) {
        switch (what) {
            case "attach":
            case "plug":
                printer.attach("attach".equals(what));
                say("host: USB printer plugged in" + ("attach".equals(what) ? "" : " (unannounced)"));
                break;
            case "paper-out":
                printer.status[3] = 0x72;
                break;
            case "paper-in":
                printer.status[3] = 0x12;
                break;
            case "wait":
                // what the line before sent: printing runs on in real time
                awaitCut(printFrom);
                return;
            case "found":
                // real time, the app's clock held: until the app has the printer open (120 s at most)
                long t0 = System.currentTimeMillis();
                while (UsbPrintManager.mUsbDriver == null && System.currentTimeMillis() - t0 < 120_000) {
                    pause(200);
                }
                say("host: the app " + (UsbPrintManager.mUsbDriver == null ? "has not opened" : "opened") + " the printer after "
                        + (System.currentTimeMillis() - t0) / 1000 + " s");
                break;
            default:
                throw new IllegalArgumentException("unknown printer line: " + what);
        }
        settle(500);
    }

    /** Waits in real time, the app's clock held, until the paper is cut after that point of printed (20 s at most). */
    public void awaitCut(int from) {
        for (int i = 0; i < 200 && !printer.printed.substring(from).contains("<GS V"); i++) {
            pause(100);
            settle(0);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void say(String s) {
        out.println("* " + s);
    }
}

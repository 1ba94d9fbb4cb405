/*
 * Drives the whole app under Robolectric through AppDriver and checks its background work: the
 * day-named log files and their pruning, the crash handler's log line, the version report and
 * log-zip upload sent to the cloud host, the download and cleanup of a newer build, the stored
 * network state with its toast, and the clip each page plays. Hosts start fresh from the same
 * cloud-data file before each test and stop after it. Most tests first reach Home through home(),
 * whose setup and restart must come before anything that needs the store loaded.
 */
package com.selvelio.cclselfpos;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.entity.VipBean;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.utils.DateUtil;
import com.selvelio.utilcode.util.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's background jobs: logs, log collection, version report, update, network changes, sounds. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Driver output goes to an in-memory stream that is never read, so runs stay quiet; AppStart
     * passes System.out instead.
     */
    private final AppDriver app = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    @Before
    public void hosts() throws IOException {
        // The hosts are up before any test launches the app, so the app's first requests already
        // find them.
        app.startHosts(Paths.get("stubs/servers/cloud-data.json"));
    }

    @After
    public void stop() {
        app.stopHosts();
    }

    /** A new install, set up for store 101, started again: Home with the store loaded. */
    private void home() {
        // A fresh install, then the store id, then a restart: only the restarted app is expected
        // to sit on Home with the store loaded.
        app.launch();
        app.settings("101");
        app.line("restart");
        // The screen text is the assertion message, so a failure shows which page came up instead
        // of Home.
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment]"));
    }

    /**
     * The same directory LogUtils writes its day files to, as the first test checks.
     */
    static File logDir() {
        return new File(Environment.getExternalStorageDirectory(), "cclFile/log");
    }

    /** Names of the entries of the one zip the cloud stand-in kept. */
    static Set<String> uploadedZip(Path uploads) throws IOException {
        List<Path> zips;
        try (Stream<Path> s = Files.list(uploads)) {
            zips = s.collect(Collectors.toList());
        }
        // Exactly one zip must exist; none or a second upload fails here with the listed paths,
        // before any entry is read.
        assertEquals(zips.toString(), 1, zips.size());
        // A TreeSet of names only, so the comparison with an expected set ignores the order of
        // entries in the zip.
        Set<String> names = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zips.get(0).toFile()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }

    @Test
    public void logsGoToDayFilesOldOnesAreDeletedAndACrashIsLogged() throws IOException {
        // getOldDate takes an offset in days: 0 is today's date string as used in log names, and
        // -60 is sixty days back.
        String today = DateUtil.getOldDate(0);
        LogUtils.d("调试一行");
        LogUtils.e("出错一行");
        File debug = new File(LogUtils.getDebugLog(today));
        File error = new File(LogUtils.getErrorLog(today));
        assertEquals(new File(logDir(), "Sco_debug_" + today + ".log"), debug);
        assertEquals(new File(logDir(), "Sco_error_" + today + ".log"), error);
        String errors = Files.readString(error.toPath());
        assertTrue(Files.readString(debug.toPath()).contains("调试一行"));
        assertTrue(errors.contains("出错一行"));
        // The error file gets only error-level lines; the debug line must not appear in it.
        assertFalse(errors.contains("调试一行"));

        // kept for 60 days: the file of 60 days ago stays, older ones and only this prefix's go
        File kept = new File(LogUtils.getErrorLog(DateUtil.getOldDate(-60)));
        File old = new File(LogUtils.getDebugLog(DateUtil.getOldDate(-61)));
        File other = new File(logDir(), "bill_debug_" + DateUtil.getOldDate(-61) + ".log");
        for (File f : new File[]{kept, old, other}) {
            // Writing creates each file, so the exists() checks below test what pruning deleted,
            // not what was never there.
            Files.writeString(f.toPath(), "x");
        }
        LogUtils.deleteLogFiles(60);
        assertTrue(kept.exists());
        assertFalse(old.exists());
        assertTrue(other.exists());

        // UtilsApp's crash listener writes the uncaught exception to the error log
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("收银崩溃测试"));
        // The logged line carries the exception's class name and message in Throwable.toString
        // form.
        assertTrue(Files.readString(error.toPath()).contains("java.lang.IllegalStateException: 收银崩溃测试"));
    }

    @Test
    public void startReportsTheVersionAndHomesTimerUploadsTheDayLogs() throws IOException {
        home();
        List<JsonObject> reports = app.cloud.reports();
        // One report is expected even though home() starts the app twice; its version and device
        // serial are then checked.
        assertEquals(1, reports.size());
        assertEquals("3.8.6.57", reports.get(0).get("appVersion").getAsString());
        assertEquals(Global.SN, reports.get(0).get("eqSn").getAsString());

        // the cloud asks for yesterday and today: yesterday has only a debug log, whose error log is skipped
        String yesterday = DateUtil.getOldDate(-1);
        String today = DateUtil.getOldDate(0);
        // Only a debug file is written for yesterday, so no yesterday error log is expected;
        // today's debug file must come from the app's own logging, since the test writes only an
        // error line for today.
        Files.writeString(Paths.get(LogUtils.getDebugLog(yesterday)), "昨天\n");
        LogUtils.e("今天出错");
        // Eleven seconds lets Home's timer run the upload before the zip is inspected.
        app.line("wait 11");
        assertEquals(new TreeSet<>(List.of("Sco_debug_" + yesterday + ".log", "Sco_debug_" + today + ".log",
                "Sco_error_" + today + ".log")), uploadedZip(app.uploads));

        // the next start signs its report with its own time
        app.line("restart");
        assertNotEquals(reports.get(0).get("timestamp"), app.cloud.reports().get(1).get("timestamp"));
    }

    @Test
    public void aNewerVersionIsDownloadedInstalledAndItsFileDeletedOnceReplaced() throws IOException {
        home();
        app.installed("3.8.6.50");
        app.line("restart");
        // the update stops the start-up: the splash stays while the installer opens the download
        assertTrue(app.screen(), app.screen().startsWith("[SplashActivity]"));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "cclapk/cclpos.apk");
        assertNotNull(app.installerIntent);
        assertEquals(Intent.ACTION_VIEW, app.installerIntent.getAction());
        // Byte-for-byte equality shows the whole download landed at cclapk/cclpos.apk under the
        // app's external files directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/servers/update.apk")), Files.readAllBytes(apk.toPath()));

        // Removal comes first to show it leaves the file alone; only the replaced broadcast
        // deletes it.
        app.packageChanged(Intent.ACTION_PACKAGE_REMOVED);
        assertTrue(apk.exists());
        app.packageChanged(Intent.ACTION_PACKAGE_REPLACED);
        assertFalse(apk.exists());
    }

    @Test
    public void networkChangesAreStoredAndNoNetworkIsToasted() {
        app.launch();
        app.line("network none");
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        // With no network, all three stored flags must be false; each later switch leaves exactly
        // one of mobile, wifi and ethernet true.
        assertFalse(Config.getMobileState() || Config.getWifiState() || Config.getEthernetState());
        app.line("network wifi");
        assertTrue(Config.getWifiState());
        assertFalse(Config.getMobileState() || Config.getEthernetState());
        app.line("network ethernet");
        assertTrue(Config.getEthernetState());
        assertFalse(Config.getMobileState() || Config.getWifiState());
        app.line("network mobile");
        assertTrue(Config.getMobileState());
        assertFalse(Config.getWifiState() || Config.getEthernetState());
    }

    /** Each page plays its clip; ChoosePay also answers a birthday-coupon query. */
    @Test
    public void pagesPlayTheirClipsAndChoosePayAnswersTheBirthdayCoupon() throws ReflectiveOperationException {
        home();
        app.line("tap menu_btn_novip until TradeFragment");
        // The SoundPool sits in SoundPlayUtil's private static mSoundPlayer, read by reflection
        // with null as the receiver; its shadow records which raw resources were played.
        Field pool = SoundPlayUtil.class.getDeclaredField("mSoundPlayer");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
        assertTrue(sounds.wasResourcePlayed(R.raw.voice_please_scan_barcode));
        // Trade's clip has played but ChoosePay's has not yet, so the later check shows the pay
        // tap is what plays it.
        assertFalse(sounds.wasResourcePlayed(R.raw.voice_please_select_paytype));
        // At most 20 attempts: the first scans at once, and each later one takes the detour
        // through Func first. If the item never shows, the screen assertion after the pay tap
        // fails.
        for (int i = 0; i < 20 && !app.texts().contains("矿泉水"); i++) {
            if (i > 0) {
                // a scan the device check dropped leaves the scanner closed until Trade shows again (via Func)
                app.line("taps img_ccl_logo 5");
                app.line("type et_email manager@shop.example");
                app.line("type et_password Admin-123");
                app.line("tap btn_login");
                app.line("tap tv_back");
            }
            app.scan("6970000000011");
            app.settle(2000);
        }
        app.line("tap menu_btn_trade_pay");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / ChoosePayFragment]"));
        assertTrue(sounds.wasResourcePlayed(R.raw.voice_please_select_paytype));
        // The not-found clip must not have played during any of the scan attempts.
        assertFalse(sounds.wasResourcePlayed(R.raw.voice_notfound_item));

        // a member whose birthday is not today
        VipBean vip = new VipBean();
        // The member id is set directly on the shared TradeBean, so the coupon query runs as for a
        // member without a card scan; the settle lets its reply reach the page.
        vip.setP_vip_id(Collections.singletonList("30001"));
        TradeBean.getInstance().setItemvip(vip);
        PosHelper.getBirthdayCoupon("BD001", 0);
        app.settle(1000);
        assertTrue(app.screen(), app.texts().contains("生日券无效！"));
    }
}

/*
 * Robolectric UI test driven through AppDriver's text commands, against hosts loaded from
 * cloud-data.json that each test starts and stops. It reaches the Func page from Trade and uses
 * it: it uploads the day's logs, opens the checkout report, goes back to Trade and on to Settings
 * and Home, and finally exits. The exit must finish the activity and kill the process.
 */
package com.selvelio.cclselfpos;

import android.os.Process;

import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.utils.DateUtil;
import com.selvelio.utilcode.util.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Func page, reached from Trade's logo and the admin login. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * The driver's own output goes to a buffer that is never read.
     */
    private final AppDriver app = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    @Before
    public void hosts() throws IOException {
        app.startHosts(Paths.get("stubs/servers/cloud-data.json"));
    }

    @After
    public void stop() {
        app.stopHosts();
    }

    private void assertPage(String page) {
        // On failure the assertion message is the whole screen text.
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / " + page + "]"));
    }

    /** Five quick taps on Trade's logo with an empty cart, then the ERP's user. */
    private void func() {
        // The menu is tapped only when Trade is not already showing.
        if (!app.screen().contains("TradeFragment")) {
            app.line("tap menu_btn_novip until TradeFragment");
        }
        app.line("taps img_ccl_logo 5");
        app.line("type et_email manager@shop.example");
        app.line("type et_password Admin-123");
        app.line("tap btn_login");
        assertPage("FuncFragment");
    }

    @Test
    public void funcUploadsTheLogsShowsTheDayReportGoesBackToSettingsAndExits() throws IOException {
        app.launch();
        app.settings("101");
        // the cloud is away while Home's timers run, so the upload is left to the Func page
        int port = URI.create(Global.HTTP_UPDATE_URL).getPort();
        app.cloud.stop();
        app.line("restart");
        func();
        app.cloud.start(port);
        // Writes an error entry so today's error log exists and joins the upload next to the debug
        // log.
        LogUtils.e("功能页上传");
        app.line("tap btn_func_upload");
        String today = DateUtil.getOldDate(0);
        // uploadedZip returns the set of file names inside the uploaded zip.
        assertEquals(new TreeSet<>(List.of("Sco_debug_" + today + ".log", "Sco_error_" + today + ".log")),
                BackgroundTest.uploadedZip(app.uploads));

        // 结账对账: the day report of this store and operator, no orders yet
        app.line("tap btn_func_checkout");
        // Gives the report time to load before its text is read.
        app.settle(1000);
        String report = app.texts();
        assertTrue(report, report.contains("门店：自助便利店 中山路店") && report.contains("总次数：0")
                && report.contains("总金额：0.00"));
        app.line("tap btn_close");

        app.line("tap tv_back");
        assertPage("TradeFragment");
        func();
        app.line("tap btn_setting");
        assertPage("SettingFragment");
        app.line("tap btn_setting_back");
        assertPage("HomeFragment");

        func();
        app.line("tap btn_func_exit");
        // Exit finishes the activity and kills the app's own process.
        assertTrue(app.activity().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

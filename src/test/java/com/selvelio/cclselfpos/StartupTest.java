package com.selvelio.cclselfpos;

import com.selvelio.cclselfpos.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final AppDriver app = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    /** A new install has no store: the app opens its Settings page; what is saved there stays and opens Home. */
    @Test
    public void newInstallOpensSettingsThenHomeOnceConfigured() {
        app.launch();
        app.settle(2000);
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / SettingFragment]"));

        app.line("type et_setting_store 1001");
        app.line("type et_setting_operator 8001");
        app.line("type et_setting_server 127.0.0.1:9");
        app.line("tap btn_setting_save");
        assertEquals("1001", Config.getStoreId());
        assertEquals("8001", Config.getOperatorId());

        app.line("restart");
        app.settle(2000);
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment"));
    }
}

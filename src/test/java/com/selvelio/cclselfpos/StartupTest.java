package com.selvelio.cclselfpos;

import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final AppDriver app = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    @Before
    public void hosts() throws IOException {
        // The cloud's device parameters name VIP type 1, unlike the app's default of 3.
        Path cloud = Files.createTempFile("cloud", ".json");
        Files.writeString(cloud, Files.readString(Paths.get("stubs/servers/cloud-data.json"))
                .replace("\"paramValue\": \"3\"", "\"paramValue\": \"1\""));
        app.startHosts(cloud);
    }

    @After
    public void stop() {
        app.stopHosts();
    }

    /** A new install opens Settings; once they point at the servers, Home loads the store and salespeople. */
    @Test
    public void newInstallIsConfiguredThenLoadsTheStore() {
        Global.VIP_TYPE = "1"; // as a new process starts
        app.launch();
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / SettingFragment]"));
        app.settings("101");
        assertEquals("101", Config.getStoreId());
        assertEquals("01", Config.getOperatorId());

        app.line("restart");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment]"));
        assertEquals("自助便利店 中山路店", Global.SHOP_INOF.getP_storename());
        assertEquals("张敏", Global.cashierNames[1]);
        assertFalse(Config.getFirstRun());
        assertEquals("3", Global.VIP_TYPE); // the app's default, before the cloud names one

        // A later start asks the cloud for updates (same version: none) and for the device parameters.
        app.line("restart");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment]"));
        assertEquals("1", Config.getVipType());
        assertEquals("1", Global.VIP_TYPE);
    }

    @Test
    public void storeTheServerDoesNotKnowShowsTheError() {
        app.launch();
        app.settings("999");
        app.line("restart");
        assertTrue(app.screen(), app.texts().contains("门店查询错误！"));
    }
}

package com.selvelio.cclselfpos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.erp.ErpServer;

/**
 * The README's start command: runs the app under Robolectric and plays the script file named by
 * -Dscript, printing what shows after each line. The ERP and update-cloud stand-ins start first, on the
 * ports in -Derp.port (9224) and -Dcloud.port (8027). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        ErpServer.main(new String[]{System.getProperty("erp.port", "9224"), System.getProperty("cloud.port", "8027")});
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        System.out.println(driver.screen());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "scripts/example.txt")))) {
            driver.line(line);
        }
    }
}

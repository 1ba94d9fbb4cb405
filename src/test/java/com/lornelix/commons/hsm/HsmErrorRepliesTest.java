/*
 * Checks that an error reply from each vendor's HSM manager surfaces as HsmCmdFailException,
 * carrying the reply's code and a "[code]text" message. Each manager talks over TCP to one local
 * HsmStandIn, which is started once for the class and reached through the shared HsmInfo. A second
 * case points a manager at a port where nothing listens. It checks that the result is an
 * HsmException other than HsmCmdFailException, which keeps link failures apart from command
 * failures.
 */
package com.lornelix.commons.hsm;

import com.lornelix.commons.hsm.keyou.Sjj1214HsmManager;
import com.lornelix.commons.hsm.keyou.Sjl06eHsmManager;
import com.lornelix.commons.hsm.tass.Sjj1310HsmManager;
import com.lornelix.commons.hsm.wst.Sjl05HsmManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.hsm.HsmStandIn;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** An HSM's error reply becomes HsmCmdFailException with the bundle's message. */
public class HsmErrorRepliesTest {

    /** A key whose clear value (all zeros) fails the DES parity check. */
    private static final String BAD_KEY = HsmStandIn.keyUnderLmk("00000000000000000000000000000000");
    private static final byte[] DATA = "0200 000000001250".getBytes();

    private static HsmStandIn hsm;
    private static HsmInfo info;

    @BeforeClass
    public static void start() throws Exception {
        hsm = new HsmStandIn(0).start();
        info = new HsmInfo();
        info.setAddress("127.0.0.1");
        // The port that HsmStandIn reports is copied into info, so every manager below connects
        // wherever the device ended up listening.
        info.setPort(hsm.getPort());
    }

    @AfterClass
    public static void stop() throws Exception {
        hsm.stop();
    }

    /**
     * The call passes only if it throws HsmCmdFailException with exactly this code and message.
     * The AssertionError from fail is not caught here, so a call that returns normally fails the
     * test. Any other exception type also propagates.
     */
    private static void expect(String code, String message, Runnable call) {
        try {
            call.run();
            fail("no error for code " + code);
        } catch (HsmCmdFailException e) {
            assertEquals(code, e.getErrorCode());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void errorRepliesCarryCodeAndBundleText() {
        Sjl06eHsmManager sjl06e = new Sjl06eHsmManager(BAD_KEY, info);
        // a message for the command and code first, then for the code alone
        expect("10", "[10]ZMK奇偶校验错", () -> sjl06e.createZPK(BAD_KEY));
        // This is the same code 10 as createZPK above, but with a different text, so the text
        // depends on the command as well as on the code.
        expect("10", "[10]源密钥奇偶校验错", () -> sjl06e.genMac919(DATA, BAD_KEY));

        Sjj1214HsmManager sjj1214 = new Sjj1214HsmManager(DeviceHsmManagersTest.ZMK, info);
        // A valid SM4 key and a real PIN block are made first, so the only bad input to convertPin
        // is its second key.
        String sm4Key = sjj1214.createZPK(DeviceHsmManagersTest.ZMK, "SM4").getCipherByLMK();
        String block = sjj1214.encryptPin(sm4Key, "1234", DeviceHsmManagersTest.PAN, "SM4");
        expect("10", "[10]源密钥奇偶校验错", () -> sjj1214.convertPin(sm4Key, BAD_KEY, block,
                DeviceHsmManagersTest.PAN, DeviceHsmManagersTest.PAN, "SM4", "DESede"));

        Sjj1310HsmManager sjj1310 = new Sjj1310HsmManager();
        sjj1310.setHsmInfo(info);
        expect("10", "[10]源密钥奇偶校验错", () -> sjj1310.genMac919(DATA, BAD_KEY));

        Sjl05HsmManager sjl05 = new Sjl05HsmManager();
        sjl05.setHsmInfo(info);
        // This vendor reports the parity failure under code 03 instead of 10.
        expect("03", "[03]密钥奇偶校验错", () -> sjl05.createZPK(BAD_KEY));
        // data that is not whole 8-byte blocks
        String zek = sjl05.createZEK(DeviceHsmManagersTest.ZMK).getCipherByLMK();
        // Five zero bytes is less than one 8-byte block.
        expect("04", "[04]数据长度错误", () -> sjl05.encryptData(zek, new byte[5], "01"));
    }

    @Test
    public void noDeviceIsACommunicationErrorNotACommandFailure() throws Exception {
        int port;
        // Binding port 0 and closing the socket right away yields a port that was free a moment
        // ago, so no HSM should answer there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HsmInfo none = new HsmInfo();
        none.setAddress("127.0.0.1");
        none.setPort(port);
        // The 2000 timeout bounds how long the failed connection can take.
        none.setTimeout(2000);
        Sjl06eHsmManager m = new Sjl06eHsmManager(DeviceHsmManagersTest.ZMK, none);
        try {
            m.createZPK(DeviceHsmManagersTest.ZMK);
            fail("no HSM, no error");
        } catch (HsmException e) {
            // A communication failure must still be an HsmException, but not the command-failure
            // subclass.
            assertFalse(e instanceof HsmCmdFailException);
        }
    }
}

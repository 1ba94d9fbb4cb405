/*
 * Exercises HsmManagerProxy through a caller-written subclass that chooses the target manager on
 * every call, and exercises HsmManagerAdapter methods reached through that proxy. One case spreads
 * PIN calls over two HsmStandIn devices and records which device served each call. The other case
 * forwards track encryption, MAC and RSA calls to a single SoftHsmManager and compares the results
 * with direct calls.
 */
package com.lornelix.commons.hsm;

import com.lornelix.commons.crypto.KeyPair;
import com.lornelix.commons.hsm.keyou.Sjl06eHsmManager;
import com.lornelix.commons.hsm.sim.SoftHsmManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.hsm.HsmStandIn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** HsmManagerProxy and HsmManagerAdapter as a caller uses them. */
public class HsmManagerProxyTest {

    private static HsmStandIn hsmA;
    private static HsmStandIn hsmB;

    /** A caller's proxy: takes the HSMs in turn, asking for the target anew on every call. */
    static class RoundRobinHsm extends HsmManagerProxy {
        final List<HsmManager> hsms = new ArrayList<HsmManager>();
        /**
         * This list records the index chosen for each forwarded call, so a test can assert the
         * order of devices.
         */
        final List<Integer> used = new ArrayList<Integer>();
        int next;

        @Override
        protected HsmManager getProxy() {
            // The index is the call count modulo the list size. With two managers, the third call
            // has next = 2, and 2 % 2 = 0. An empty list throws ArithmeticException, because int %
            // 0 does.
            int i = next++ % hsms.size();
            used.add(i);
            return hsms.get(i);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        hsmA = new HsmStandIn(0).start();
        hsmB = new HsmStandIn(0).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        hsmA.stop();
        hsmB.stop();
    }

    private static HsmInfo at(HsmStandIn hsm) {
        HsmInfo info = new HsmInfo();
        info.setAddress("127.0.0.1");
        info.setPort(hsm.getPort());
        return info;
    }

    @Test
    public void proxySpreadsCallsOverTwoDevicesSharingOneLmk() {
        String zmk = DeviceHsmManagersTest.ZMK;
        RoundRobinHsm proxy = new RoundRobinHsm();
        proxy.hsms.add(new Sjl06eHsmManager(zmk, at(hsmA)));
        proxy.hsms.add(new Sjl06eHsmManager(zmk, at(hsmB)));

        // This keeps the first 32 hex characters, the double-length key cryptogram, and drops
        // whatever follows it.
        String zpk = proxy.createZPK(zmk).getCipherByLMK().substring(0, 32);
        String block = proxy.encryptPin(zpk, "246810", DeviceHsmManagersTest.PAN);
        assertEquals("246810", proxy.decryptPin(zpk, block, DeviceHsmManagersTest.PAN));
        // createZPK went to device 0, encryptPin to device 1 and decryptPin back to device 0. The
        // round trip only passes if both devices read the same key cryptogram the same way.
        assertEquals("[0, 1, 0]", proxy.used.toString());
    }

    @Test
    public void adapterTrackAndXorMacGoThroughTheProxiedManager() {
        RoundRobinHsm proxy = new RoundRobinHsm();
        SoftHsmManager soft = new SoftHsmManager();
        // With a single manager, every forwarded call lands on index 0.
        proxy.hsms.add(soft);
        // The key is made directly on soft, so the proxy is only involved in the calls under test.
        String zek = soft.createZEK("11111111111111112222222222222222").getCipherByLMK().substring(0, 32);
        String track = "6222021234567890123=49121200000000000";
        // The null third argument is passed through as it is, on both encrypt and decrypt.
        String enc = proxy.encryptTrack(zek, track, null);
        assertNotEquals(track, enc);
        assertEquals(track, proxy.decryptTrack(zek, enc, null));

        byte[] data = "0200 000000001250".getBytes(StandardCharsets.US_ASCII);
        String zak = soft.createZAK("11111111111111112222222222222222").getCipherByLMK().substring(0, 32);
        // genMacXor is the adapter's own: it calls genMacEncryptXor, which the proxy forwards
        assertEquals(soft.genMacEncryptXor(data, zak), proxy.genMacXor(data, zak));
        assertEquals(soft.genMac919(data, zak), proxy.genMac919(data, zak));

        // the overloads the adapter leaves unsupported reach the proxied manager too
        KeyPair pair = proxy.generateKeyPair(1024);
        assertTrue(proxy.verifySign(pair, data, proxy.sign(pair, data)));
    }
}

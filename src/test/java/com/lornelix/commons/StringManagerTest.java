package com.lornelix.commons;

import com.lornelix.commons.hsm.keyou.Sjl06eHsmManager;
import com.lornelix.commons.hsm.wst.Sjl05HsmManager;
import com.lornelix.commons.ssf.TcpService;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The message bundles the HSM error texts and the servers' logs come from. */
public class StringManagerTest {

    @Test
    public void bundlePerPackageMissingKeyIsNullArgumentsAreFormatted() {
        StringManager keyou = StringManager.getManager(Sjl06eHsmManager.class);
        assertSame(keyou, StringManager.get(Sjl06eHsmManager.class));
        assertEquals("ZMK奇偶校验错", keyou.getString("sjl06e.err.A0.10"));
        // a missing key gives null, so the managers fall back to their "unknown" text
        assertNull(keyou.getString("sjl06e.err.99"));
        assertEquals("[99]未知错误", keyou.getString("sjj1214.err.unknown", "99"));
        // another package, another bundle
        assertNull(StringManager.getManager(Sjl05HsmManager.class).getString("sjl06e.err.A0.10"));
        assertEquals("服务[pos]已启动, 监听 0.0.0.0:9500",
                StringManager.get(TcpService.class).getString("tcpservice.started", new Object[] {"pos", "0.0.0.0", "9500"}));
    }
}

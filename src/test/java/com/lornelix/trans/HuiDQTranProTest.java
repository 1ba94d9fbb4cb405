/*
 * Tests HuiDQTranPro against the HuiDQServer from PayStandIns. setUp fills the global terminal,
 * merchant, amount and trace fields and the sign key, then calls PayRequest. The tests then check
 * the orders the server kept and the signing rules. The server lives for the whole JVM, so
 * assertions compare order counts before and after a call rather than absolute counts.
 */
package com.lornelix.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornelix.constants.GlobalConstants;
import com.lornelix.utils.ByteUtils;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import stubs.ccbpay.HuiDQServer;

/** HuiDQ scan-code consume: built, MD5-signed and posted to the HuiDQ stand-in. */
public class HuiDQTranProTest {

    private HuiDQServer server;

    @Before
    public void setUp() throws Exception {
        server = PayStandIns.huidq();
        setKey(PayStandIns.HDQ_KEY);
        // The consume test expects the order number to begin with AISINO followed by the last six
        // characters of this TUSN.
        ByteUtils.strcpy(GlobalConstants.gtSysInfo.TUSN21, "TUSN0000000000000A1B2C");
        ByteUtils.strcpy(GlobalConstants.gCtrlParam.MerchantNo, "105000059125930");
        ByteUtils.strcpy(GlobalConstants.gCtrlParam.TerminalNo, "10042080");
        // Amounts are 12-digit cent strings: 000000000150 reaches the server as total fee 1.50.
        ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.TradeAmount, "000000000150");
        ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.BillAmount, "000000000150");
        // Trace number 12 becomes check number 000012, zero-padded to six digits.
        GlobalConstants.PosCom.stTrans.lTraceNo = 12;
        GlobalConstants.PosCom.stTrans.lNowBatchNum = 3;
        HuiDQTranPro.PayRequest(new JSONObject(), "posNoLoginPayUnionOrder");
    }

    /**
     * Zeroes the whole key buffer before copying, so a shorter key leaves no tail of a longer
     * earlier one; a key longer than the buffer makes arraycopy throw.
     */
    private static void setKey(String key) {
        byte[] k = GlobalConstants.gCtrlParam.tHDQ.HDQsignkey;
        ByteUtils.memset(k, 0, k.length);
        byte[] b = key.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, k, 0, b.length);
    }

    @Test
    public void scancodeConsumeIsSignedAndKept() {
        int before = server.orders().size();
        // Auth code and product code are passed as NUL-terminated byte strings.
        assertEquals(0, new HuiDQTranPro().scancodeConsume("134567890123456789\0".getBytes(), "CP01\0".getBytes()));
        assertEquals(before + 1, server.orders().size());
        HuiDQServer.Order o = server.orders().get(before);
        assertEquals("134567890123456789", o.authCode);
        assertEquals("1.50", o.totalFee);
        assertEquals("000012", o.checkNo);
        assertTrue(o.orderNo, o.orderNo.startsWith("AISINO0A1B2C"));
    }

    @Test
    public void signRulesAndRefusals() throws Exception {
        // the signature covers the sorted non-empty fields, not verificationCode
        JSONObject cont = new JSONObject();
        cont.put("b", "2 3");
        cont.put("a", "1");
        cont.put("empty", "");
        cont.put("verificationCode", "X");
        // The expected sign is the lower-case MD5 hex of the non-empty fields sorted by name,
        // joined with &, with the space in "2 3" written as +, and the key appended;
        // verificationCode is left out and comes back as [X].
        JSONObject signed = JSONObject.fromObject(HuiDQTranPro.HuiDQGetSign(cont));
        assertEquals("[X]", signed.getJSONObject("cont").getString("verificationCode"));
        assertEquals(md5("a=1&b=2+3" + PayStandIns.HDQ_KEY), signed.getJSONObject("cont").getString("sign"));

        int before = server.orders().size();
        // With an empty key the call returns -1 and nothing is posted.
        setKey("");
        assertEquals(-1, new HuiDQTranPro().scancodeConsume("134567890123456789\0".getBytes(), new byte[1]));
        // a wrong key is refused by the platform and keeps nothing
        setKey("WRONG-KEY");
        // Only the unchanged order count is checked, not the return value.
        new HuiDQTranPro().scancodeConsume("134567890123456789\0".getBytes(), new byte[1]);
        assertEquals(before, server.orders().size());
    }

    private static String md5(String s) throws Exception {
        // Lower-case hex MD5 of the UTF-8 bytes, two digits per byte.
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

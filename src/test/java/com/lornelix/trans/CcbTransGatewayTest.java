/*
 * Runs gateway QR transactions end to end through CcbTrans.MisPosTrans, with each request built by
 * in() and signed with the terminal key and certificate from PayStandIns. One test pays, queries,
 * refunds and queries the refund on a single order. Another creates a merchant QR, pays it by
 * opening its URL and polls the order with QrTransUtils.UnionQuery. The third checks requests that
 * are refused before or at the gateway. setUp must run first, because it starts the gateway, loads
 * the PEMs and points GlobalConstants.CurAppDir at a temporary folder.
 */
package com.lornelix.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornelix.ccbjhzf.bean.OutputStructByte;
import com.lornelix.constants.GlobalConstants;
import com.lornelix.struct.InputStructByte;
import com.lornelix.utils.QrTransUtils;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.InputStream;
import java.net.URL;

/** Gateway QR transactions through CcbTrans and QrTransUtils, signed by the native stand-in. */
public class CcbTransGatewayTest {

    /**
     * The folder is created once for the class and deleted after it, and every transaction's
     * working directory lives inside it.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    private static String[] terminal;

    @BeforeClass
    public static void setUp() throws Exception {
        PayStandIns.gateway();
        // Element 0 becomes each request's printKey and element 1 its certificateCode.
        terminal = PayStandIns.pems("terminal.p12", "terminal");
        GlobalConstants.CurAppDir = dir.getRoot().getPath();
    }

    /**
     * Merchant, terminal and expiry are fixed; callers pass null for any field that their
     * transaction type does not use.
     */
    static InputStructByte in(String type, String order, String amount, String code, String refundNo) {
        InputStructByte in = new InputStructByte();
        in.transType = type;
        in.merchantNum = "105000059125930";
        in.ternimalNum = "10042080";
        in.netTerminal = "TERM0001";
        in.printKey = terminal[0];
        in.certificateCode = terminal[1];
        in.cashTraceNum = order;
        in.transAmount = amount;
        in.qrPayCode = code;
        in.outRequestNo = refundNo;
        in.payExpir = "20301231235959";
        return in;
    }

    @Test
    public void payQueryRefundAndRefundQuery() {
        String order = "GW0001";
        OutputStructByte pay = new CcbTrans().MisPosTrans(in("97", order, "150", "284567890123456789", null));
        // rspMessage is the assertion message, so a failure shows the host's own text.
        assertEquals(pay.rspMessage, "00", pay.rspCode);
        // The amount "150" comes back as 12 zero-padded digits.
        assertEquals("000000000150", pay.transAmount);
        assertEquals("2", pay.qrType);
        assertEquals(order, pay.cashTraceNum);

        OutputStructByte query = new CcbTrans().MisPosTrans(in("98", order, null, null, null));
        assertEquals("00", query.rspCode);
        // The query returns the pay's hostTrace, which ties it to the same order.
        assertEquals(pay.hostTrace, query.hostTrace);

        OutputStructByte refund = new CcbTrans().MisPosTrans(in("94", order, "50", null, "RF0000000001"));
        assertEquals(refund.rspMessage, "00", refund.rspCode);
        assertEquals("000000000050", refund.transAmount);
        // 50 of the 150 are already refunded, so asking for 101 more is more than the remaining
        // 100 and gives "61".
        assertEquals("61", new CcbTrans().MisPosTrans(in("94", order, "101", null, "RF0000000002")).rspCode);

        // The refund query finds the refund by its outRequestNo.
        OutputStructByte rq = new CcbTrans().MisPosTrans(in("96", order, null, null, "RF0000000001"));
        assertEquals("00", rq.rspCode);
        assertEquals("SU", rq.status);
        // a code no channel issues is declined with the host's code
        assertEquals("55", new CcbTrans().MisPosTrans(in("97", "GW0002", "1", "994567890123456789", null)).rspCode);
    }

    @Test
    public void merchantQrOrderIsPaidByTheCustomer() throws Exception {
        String order = "GW0101";
        OutputStructByte qr = new CcbTrans().MisPosTrans(in("93", order, "2000", null, null));
        assertEquals("00", qr.rspCode);
        assertTrue(qr.qrCode, qr.qrCode.startsWith("https://pos-gateway.example/"));

        // QrTransUtils directly: 0 while the order waits (status 02), 1 once paid
        CcbTrans t = new CcbTrans();
        // The query fills t's output, which UnionQuery below reads and updates.
        t.MisPosTrans(in("95", order, null, null, null));
        assertEquals("FA", t.getOutput().status);
        assertEquals(0, new QrTransUtils().UnionQuery(1, t));
        // Opening the QR URL with a code parameter pays the order as the customer would.
        try (InputStream s = new URL(qr.qrCode + "&code=134567890123456789").openStream()) {
            s.readAllBytes();
        }
        // UnionQuery writes the paid result into t's output, so status and amount change on the
        // same object.
        assertEquals(1, new QrTransUtils().UnionQuery(1, t));
        assertEquals("SU", t.getOutput().status);
        assertEquals("000000002000", t.getOutput().transAmount);
    }

    @Test
    public void refusedRequestHasNoPosPkg() {
        // signed by TERM0001 but sent as TERM0002: the gateway refuses without POS_PKG
        InputStructByte wrong = in("98", "GW0001", null, null, null);
        wrong.netTerminal = "TERM0002";
        OutputStructByte out = new CcbTrans().MisPosTrans(wrong);
        assertEquals("HF", out.rspCode);
        // The gateway's rejection text is passed through into rspMessage.
        assertTrue(out.rspMessage, out.rspMessage.contains("验签失败"));
        wrong.transType = "97";
        wrong.transAmount = "1";
        wrong.qrPayCode = "134567890123456789";
        // The same terminal mismatch on a pay gives "FF" rather than "HF".
        assertEquals("FF", new CcbTrans().MisPosTrans(wrong).rspCode);
        // a key the native library cannot read: nothing is signed or sent
        InputStructByte noKey = in("97", "GW0003", "1", "134567890123456789", null);
        noKey.printKey = "not a key";
        assertEquals("FF", new CcbTrans().MisPosTrans(noKey).rspCode);
        // Transaction type 90, which no other case here uses, gives "ZZ".
        assertEquals("ZZ", new CcbTrans().MisPosTrans(in("90", "GW0004", "1", null, null)).rspCode);
    }
}

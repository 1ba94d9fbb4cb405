package com.lornelix.ccbjhzf.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lornelix.ccbjhzf.bean.InputStructByte;
import com.lornelix.ccbjhzf.bean.OutputStructByte;
import com.selvelio.cclselfpos.utils.PropertiesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.ccbpay.BankFrontEnd;
import stubs.ccbpay.QrHost;

/** ccbjhzf MIS-POS transactions over TCP against the bank front-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MisPosTransTest {

    private BankFrontEnd bank;
    private File config;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        bank = new BankFrontEnd(0, new QrHost() {
            @Override
            public synchronized String handle(String xml) {
                requests.add(xml);
                return super.handle(xml);
            }
        });
        config = new File(Environment.getExternalStorageDirectory(), "mispos/ccbjhzf/ccbjhzf.properties");
        writeConfig("127.0.0.1:" + bank.getPort());
    }

    @After
    public void tearDown() throws IOException {
        bank.close();
    }

    private void writeConfig(String address) throws IOException {
        config.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(config)) {
            out.write(("ADDRESS=" + address + "\nTPDU=6000060000\nMERCHANT_NO=105000059125930\nTERMINAL_NO=10042080\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    static InputStructByte in(String type, String order, String amount, String code, String refundNo) {
        InputStructByte in = new InputStructByte();
        in.setTransType(type);
        in.setCashTraceNum(order);
        in.setTransAmount(amount);
        in.setQrPayCode(code);
        in.setOutRequestNo(refundNo);
        return in;
    }

    @Test
    public void payQueryRefundAndRefundQuery() {
        String order = "ORD20260101000000000000000001X";
        // a sale at 15:30 local time: the timestamp is sent on the 24-hour clock
        TimeZone zone = TimeZone.getDefault();
        long offset = Math.floorMod(55800000L - System.currentTimeMillis(), 86400000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "PM"));
        OutputStructByte pay;
        try {
            pay = new CcbTrans().MisPosTrans(in("97", order, "000000000150", "134567890123456789", null));
        } finally {
            TimeZone.setDefault(zone);
        }
        Matcher time = Pattern.compile("<timestamp>\\D*\\d{4}-\\d\\d-\\d\\d (\\d\\d):").matcher(requests.get(0));
        assertTrue(requests.get(0), time.find());
        assertEquals("15", time.group(1));
        assertEquals(pay.rspMessage, "00", pay.rspCode);
        assertEquals("105000059125930", pay.merchantNum);
        assertEquals("000000000150", pay.transAmount);
        assertEquals("1", pay.qrType);
        assertEquals(order, pay.cashTraceNum);
        assertEquals(12, pay.hostTrace.length());

        OutputStructByte query = new CcbTrans().MisPosTrans(in("98", order, null, null, null));
        assertEquals("00", query.rspCode);
        assertEquals(pay.hostTrace, query.hostTrace);
        assertEquals("000000000150", query.transAmount);

        OutputStructByte refund = new CcbTrans().MisPosTrans(in("94", order, "100", null, "RF0000000001"));
        assertEquals(refund.rspMessage, "00", refund.rspCode);
        assertEquals("000000000100", refund.transAmount);
        // more than what is left: the host's code comes back
        OutputStructByte over = new CcbTrans().MisPosTrans(in("94", order, "100", null, "RF0000000002"));
        assertEquals("61", over.rspCode);

        OutputStructByte rq = new CcbTrans().MisPosTrans(in("96", order, null, null, "RF0000000001"));
        assertEquals("00", rq.rspCode);
        assertEquals("SU", rq.status);
        assertEquals("25", new CcbTrans().MisPosTrans(in("96", order, null, null, "RF0000000009")).rspCode);
        assertTrue(bank.getHost().order(order).paid);
    }

    @Test
    public void inputChecksGiveTheirCodes() throws IOException {
        String order = "ORD20260101000000000000000002X";
        assertEquals("ZZ", new CcbTrans().MisPosTrans(in("97", "SHORT", "1", "134567890123456789", null)).rspCode);
        assertEquals("ZZ", new CcbTrans().MisPosTrans(in("94", order, "1", null, "RF1")).rspCode);
        assertEquals("ZZ", new CcbTrans().MisPosTrans(in("96", order, null, null, null)).rspCode);
        assertEquals("ZZ", new CcbTrans().MisPosTrans(in("99", order, "1", null, null)).rspCode);
        // a null input fails on the configuration step first
        assertEquals("FF", new CcbTrans().MisPosTrans(null).rspCode);
        // a host name is not an address
        writeConfig("bank.example:9903");
        OutputStructByte out = new CcbTrans().MisPosTrans(in("98", order, null, null, null));
        assertEquals("ZZ", out.rspCode);
        assertTrue(out.rspMessage.startsWith("address"));
        // nothing listening: a comms failure
        writeConfig("127.0.0.1:1");
        assertEquals("FF", new CcbTrans().MisPosTrans(in("98", order, null, null, null)).rspCode);
        // the app's settings editor points it back at the bank: the order is unknown there
        assertTrue(PropertiesUtils.changeConfig("ADDRESS", "127.0.0.1:" + bank.getPort()));
        assertEquals("127.0.0.1:" + bank.getPort(), PropertiesUtils.readConfig("ADDRESS"));
        assertEquals("25", new CcbTrans().MisPosTrans(in("98", order, null, null, null)).rspCode);
        config.delete();
        assertEquals("FF", new CcbTrans().MisPosTrans(in("98", order, null, null, null)).rspCode);
    }
}

package com.lornelix.trans;

import android.os.Environment;

import com.lornelix.ccbjhzf.bean.OutputStructByte;
import com.lornelix.constants.GlobalConstants;
import com.lornelix.utils.ByteUtils;
import com.melmerio.trans.api.Crypto;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.ccbpay.BankFrontEnd;
import stubs.ccbpay.QrHost;

/**
 * The payment library in short, against its stand-ins (stubs/ccbpay): a ccbjhzf MIS-POS sale and
 * query over TCP to the bank front end, a signed gateway sale and refund over HTTPS
 * (pos-gateway.example), a HuiDQ scan-code consume (pay.example), and a certificate request made
 * by the native library.
 * Run: mvn -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void pay() throws Exception {
        // 1. ccbjhzf: settings from external storage, plain TCP to the bank front end
        try (BankFrontEnd bank = new BankFrontEnd(0, new QrHost())) {
            File cfg = new File(Environment.getExternalStorageDirectory(), "mispos/ccbjhzf/ccbjhzf.properties");
            cfg.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cfg)) {
                out.write(("ADDRESS=127.0.0.1:" + bank.getPort() + "\nTPDU=6000060000\nMERCHANT_NO=105000059125930\n"
                        + "TERMINAL_NO=10042080\n").getBytes(StandardCharsets.UTF_8));
            }
            com.lornelix.ccbjhzf.bean.InputStructByte in = new com.lornelix.ccbjhzf.bean.InputStructByte();
            in.setTransType("97");
            in.setCashTraceNum("EXAMPLE0000000000000000000001A");
            in.setTransAmount("000000000350");
            in.setQrPayCode("134567890123456789");
            show("ccbjhzf pay", new com.lornelix.ccbjhzf.domain.CcbTrans().MisPosTrans(in));
            in.setTransType("98");
            show("ccbjhzf query", new com.lornelix.ccbjhzf.domain.CcbTrans().MisPosTrans(in));
        }

        // 2. gateway: signed by the native library, HTTPS GET to the gateway stand-in
        PayStandIns.gateway();
        File dir = Files.createTempDirectory("pay").toFile();
        GlobalConstants.CurAppDir = dir.getPath();
        String[] terminal = PayStandIns.pems("terminal.p12", "terminal");
        com.lornelix.struct.InputStructByte g = new com.lornelix.struct.InputStructByte();
        g.merchantNum = "105000059125930";
        g.ternimalNum = "10042080";
        g.netTerminal = "TERM0001";
        g.printKey = terminal[0];
        g.certificateCode = terminal[1];
        g.transType = "97";
        g.cashTraceNum = "EXAMPLE-GW-" + System.currentTimeMillis();
        g.transAmount = "880";
        g.qrPayCode = "284567890123456789";
        show("gateway pay", new CcbTrans().MisPosTrans(g));
        g.transType = "94";
        g.transAmount = "80";
        g.outRequestNo = "RF0000000001";
        show("gateway refund", new CcbTrans().MisPosTrans(g));

        // 3. HuiDQ: scan-code consume, MD5-signed JSON to the HuiDQ stand-in
        PayStandIns.huidq();
        byte[] key = GlobalConstants.gCtrlParam.tHDQ.HDQsignkey;
        ByteUtils.strcpy(key, PayStandIns.HDQ_KEY);
        ByteUtils.strcpy(GlobalConstants.gtSysInfo.TUSN21, "TUSN0000000000000A1B2C");
        ByteUtils.strcpy(GlobalConstants.PosCom.stTrans.TradeAmount, "000000000990");
        HuiDQTranPro.PayRequest(new JSONObject(), "posNoLoginPayUnionOrder");
        int ret = new HuiDQTranPro().scancodeConsume("134567890123456789\0".getBytes(), new byte[1]);
        System.out.println("HuiDQ consume: " + ret + ", platform keeps " + PayStandIns.huidq().orders().size() + " order(s)");

        // 4. native library: version and a certificate request
        byte[] csr = new byte[2048];
        byte[] len = {0, 8, 0, 0};
        Crypto.SslGenCSR_Api("/CN=TERM0001", 1024, 65537L, 0, csr, len);
        System.out.println(Crypto.GetJFunVersion_Api() + ": CSR of " + com.lornelix.utils.CommonConvert.bytesToInt(len) + " bytes");
    }

    private static void show(String what, OutputStructByte out) {
        System.out.println(what + ": " + out.rspCode + " " + out.rspMessage + " amount " + out.transAmount
                + " ref " + out.hostTrace + " qrType " + out.qrType);
    }
}

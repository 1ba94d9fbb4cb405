package com.lornelix.commons;

import com.lornelix.commons.crypto.ANSIx919;
import com.lornelix.commons.crypto.ANSIx98;
import com.lornelix.commons.crypto.CVN;
import com.lornelix.commons.crypto.KeyPair;
import com.lornelix.commons.crypto.SM4Utils;
import com.lornelix.commons.crypto.SignUtils;
import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.hsm.HsmCmdFailException;
import com.lornelix.commons.hsm.HsmInfo;
import com.lornelix.commons.hsm.HsmManager;
import com.lornelix.commons.hsm.KeyInfo;
import com.lornelix.commons.hsm.keyou.Sjl06eHsmManager;
import com.lornelix.commons.hsm.sim.SoftHsmManager;
import com.lornelix.commons.loading.FixLengthFileToTable;
import com.lornelix.commons.reflect.VariableResolver;
import com.lornelix.commons.ssf.TcpService;
import com.lornelix.commons.ssf.UnsignedShortLenMessageTransportFactory;
import com.lornelix.commons.util.CardUtil;
import com.lornelix.commons.util.CurrencyUtils;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.TcpUtil;
import stubs.hsm.HsmStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

/**
 * A short tour of the commons library: 3DES, a MAC, PIN blocks, RSA sign/verify, an HSM manager
 * talking to the HSM stand-in on this machine, a TcpService answering TcpUtil, a fixed-width file
 * loaded into an in-process H2 table, and a few utilities.
 */
public class CommonsExample {

    public static void main(String[] args) throws Exception {
        String key = "0123456789ABCDEFFEDCBA9876543210";
        String pan = "6222021234567890123";
        byte[] msg = "0200 6222021234567890123 000000001250".getBytes(StandardCharsets.US_ASCII);

        System.out.println("3DES(0011223344556677)  = " + TripleDES.encode("0011223344556677", key));
        System.out.println("X9.19 MAC               = " + ANSIx919.mac(key, msg));
        String pinBlock = ANSIx98.encode("123456", pan, key);
        System.out.println("ISO-0 PIN block         = " + pinBlock + " -> PIN " + ANSIx98.decode(pinBlock, pan, key));
        byte[] sm4Block = SM4Utils.encodePin("123456", pan, HexDump.toByteArray(key));
        System.out.println("SM4 PIN block           = " + HexDump.toHexString(sm4Block));
        System.out.println("CVN                     = " + CVN.genCVN("4123456789012345", "8701", "101", "0123456789ABCDEF", "FEDCBA9876543210"));

        SoftHsmManager soft = new SoftHsmManager();
        KeyPair rsa = soft.decryptPrivateKey(soft.generateKeyPair(1024));
        byte[] sig = SignUtils.signSHA256WithRSA(rsa.getPrivateKeyBytes(), msg);
        System.out.println("RSA SHA256 signature ok = " + SignUtils.verifySHA256WithRSA(rsa.getPublicKeyBytes(), msg, sig));

        HsmStandIn device = new HsmStandIn(0).start();
        try {
            HsmInfo info = new HsmInfo();
            info.setAddress("127.0.0.1");
            info.setPort(device.getPort());
            String zmk = HsmStandIn.keyUnderLmk("13131313131313132525252525252525");
            HsmManager hsm = new Sjl06eHsmManager(zmk, info);
            KeyInfo zpk = hsm.createZPK(zmk);
            System.out.println("HSM ZPK under LMK/ZMK   = " + zpk.getCipherByLMK() + " / " + zpk.getCipherByZMK());
            String block = hsm.encryptPin(zpk.getCipherByLMK().substring(0, 32), "123456", pan);
            System.out.println("HSM PIN block           = " + block + " -> PIN "
                    + hsm.decryptPin(zpk.getCipherByLMK().substring(0, 32), block, pan));
            try {
                hsm.genMac919(msg, HsmStandIn.keyUnderLmk("00000000000000000000000000000000"));
            } catch (HsmCmdFailException e) {
                System.out.println("HSM error reply         = " + e.getErrorCode() + " " + e.getMessage());
            }
        } finally {
            device.stop();
        }

        TcpService service = new TcpService(); // 2-byte length frames, answers in upper case
        service.setBindAddr("127.0.0.1");
        service.setPort(TestKeys.freePort());
        service.setTransportFactory(new UnsignedShortLenMessageTransportFactory());
        service.setDispatcher(ctx -> c -> new String((byte[]) c.getMessage(), StandardCharsets.US_ASCII).toUpperCase());
        service.start();
        TestKeys.connect(service.getPort()).close();
        System.out.println("TcpService answer       = "
                + TcpUtil.sendRecvByBigEndianShortIntLength("127.0.0.1", service.getPort(), 3000, "hello kiosk"));
        service.stop();

        File file = File.createTempFile("merchants", ".txt");
        Files.write(file.toPath(), "0001Shop A   00001250\n0002Shop B   00000300\n".getBytes(StandardCharsets.US_ASCII));
        try (Connection db = DriverManager.getConnection("jdbc:h2:mem:example")) {
            db.createStatement().execute("create table MERCHANT(CODE varchar(4), NAME varchar(9), AMOUNT varchar(8))");
            System.out.println("Fixed-width rows loaded = " + new FixLengthFileToTable(db, file.getPath(), "MERCHANT").loadFileToTable());
        } finally {
            file.delete();
        }
        System.out.println("Masked card / amount    = " + CardUtil.shieldingCardNo(pan) + " / "
                + CurrencyUtils.format(CurrencyUtils.ascToLong("000000001250")));
        System.out.println("Template                = "
                + new VariableResolver().translateVariables("card ${pan} pays ${amt}", Map.of("pan", "6222***0123", "amt", "12.50")));
    }
}

package com.lornelix.commons.hsm;

import com.lornelix.commons.crypto.ANSIx919;
import com.lornelix.commons.crypto.ANSIx98;
import com.lornelix.commons.crypto.ANSIx99;
import com.lornelix.commons.crypto.KeyPair;
import com.lornelix.commons.crypto.KeyReader;
import com.lornelix.commons.crypto.RSACipher;
import com.lornelix.commons.crypto.SM4;
import com.lornelix.commons.crypto.SM4Utils;
import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.hsm.keyou.Sjj1214HsmManager;
import com.lornelix.commons.hsm.keyou.Sjl06eHsmManager;
import com.lornelix.commons.hsm.tass.Sjj1310HsmManager;
import com.lornelix.commons.hsm.wst.Sjl05HsmManager;
import com.lornelix.commons.util.ArrayUtil;
import com.lornelix.commons.util.HexDump;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.hsm.HsmStandIn;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The four device managers against the HSM stand-in on this machine. */
public class DeviceHsmManagersTest {

    static final String ZMK_CLEAR = "13131313131313132525252525252525";
    static final String ZMK = HsmStandIn.keyUnderLmk(ZMK_CLEAR);
    static final String PAN = "6222021234567890123";
    static final byte[] DATA = "0200 6222021234567890123 000000001250".getBytes(StandardCharsets.US_ASCII);

    static HsmStandIn hsm;
    static HsmInfo info;

    @BeforeClass
    public static void startHsm() throws Exception {
        hsm = new HsmStandIn(0).start();
        info = new HsmInfo();
        info.setAddress("127.0.0.1");
        info.setPort(hsm.getPort());
        info.setTimeout(5000);
    }

    @AfterClass
    public static void stopHsm() throws Exception {
        hsm.stop();
    }

    /** The clear key behind a cipher under the stand-in's LMK (its first 32 or 16 hex characters). */
    static byte[] clear(String keyByLmk, int hexLen) {
        return TripleDES.decode(HexDump.toByteArray(keyByLmk.substring(0, hexLen)), HexDump.toByteArray(HsmStandIn.LMK));
    }

    static String k32(KeyInfo k) {
        return k.getCipherByLMK().substring(0, 32);
    }

    @Test
    public void keyouSjl06e() {
        Sjl06eHsmManager m = new Sjl06eHsmManager(ZMK, info);
        // A0: one key under the LMK and under the ZMK, 32 hex + 16 hex check value
        KeyInfo zpk = m.createZPK(ZMK);
        assertEquals(48, zpk.getCipherByLMK().length());
        assertArrayEquals(clear(zpk.getCipherByLMK(), 32),
                TripleDES.decode(HexDump.toByteArray(zpk.getCipherByZMK().substring(0, 32)), HexDump.toByteArray(ZMK_CLEAR)));
        // A6/A8 translate the same key back and forth
        assertEquals(zpk.getCipherByZMK(), m.convertKeyToZMK(ZMK, k32(zpk), "001"));
        assertEquals(zpk.getCipherByLMK(), m.convertKeyToLMK(ZMK, zpk.getCipherByZMK().substring(0, 32), "001"));

        // BA + JG make an ISO-0 block under the ZPK; JE + NG read it back
        String block = m.encryptPin(k32(zpk), "123456", PAN);
        assertEquals("123456", ANSIx98.decode(HexDump.toByteArray(block), PAN, clear(zpk.getCipherByLMK(), 32)));
        assertEquals("123456", m.decryptPin(k32(zpk), block, PAN));
        // CC translates it to another ZPK
        KeyInfo zpk2 = m.createZPK(ZMK);
        String block2 = m.convertPin(k32(zpk), k32(zpk2), block, PAN);
        assertEquals("123456", ANSIx98.decode(HexDump.toByteArray(block2), PAN, clear(zpk2.getCipherByLMK(), 32)));

        // MU (X9.9, 3DES) and MS (X9.19) with a double key, MS (X9.9) with a single TAK
        KeyInfo zak = m.createZAK(ZMK);
        byte[] mak = clear(zak.getCipherByLMK(), 32);
        assertEquals(HexDump.toHexString(ANSIx99.mac(mak, DATA)), m.genMac99(DATA, k32(zak)));
        assertEquals(HexDump.toHexString(ANSIx919.mac(mak, DATA)), m.genMac919(DATA, k32(zak)));
        KeyInfo tak = m.createTAK(ZMK);
        assertEquals("0000000000000000", tak.getCipherByLMK().substring(16, 32));
        assertEquals(HexDump.toHexString(ANSIx99.mac(clear(tak.getCipherByLMK(), 16), DATA)), m.genMac99(DATA, tak.getCipherByLMK()));
        assertEquals(16, m.genMacEcb(DATA, k32(zak)).length());

        // E0 data encryption: 16 bytes, a reply length of hex "010"
        KeyInfo zek = m.createZEK(ZMK);
        byte[] plain = HexDump.toByteArray("0123456789ABCDEFFEDCBA9876543210");
        byte[] enc = m.encryptData(k32(zek), plain, null);
        assertArrayEquals(TripleDES.encode(plain, clear(zek.getCipherByLMK(), 32)), enc);
        assertArrayEquals(plain, m.decryptData(k32(zek), enc, null));
        // the adapter's track encryption goes through E0
        String track = "6222021234567890123=49121200000000000";
        String encTrack = m.encryptTrack(k32(zek), track, null);
        assertNotEquals(track, encTrack);
        assertEquals(track, m.decryptTrack(k32(zek), encTrack, null));
    }

    @Test
    public void keyouSjj1214Sm4() {
        Sjj1214HsmManager m = new Sjj1214HsmManager(ZMK, info);
        // WI: an SM4 key under the LMK and under the ZMK
        KeyInfo zpk = m.createZPK(ZMK, "SM4");
        byte[] pk = clear(zpk.getCipherByLMK(), 32);
        assertArrayEquals(pk, SM4.decode(HexDump.toByteArray(zpk.getCipherByZMK().substring(0, 32)), clear(ZMK, 32)));
        // WL imports it back under the LMK
        assertEquals(zpk.getCipherByLMK(), m.convertKeyToLMK(ZMK, zpk.getCipherByZMK().substring(0, 32), "001", "SM4"));

        // WW + WX: SM4 PIN block under the key, and back
        String block = m.encryptPin(zpk.getCipherByLMK(), "8888", PAN, "SM4");
        assertEquals("8888", SM4Utils.decodePin(HexDump.toByteArray(block), PAN, pk));
        assertEquals("8888", m.decryptPin(zpk.getCipherByLMK(), block, PAN, "SM4"));
        // W8: SM4 block to a 3DES block under a DES ZPK made with the "SJJ1214:" header
        KeyInfo desZpk = m.createZPK(ZMK, "DESede");
        String desBlock = m.convertPin(zpk.getCipherByLMK(), k32(desZpk), block, PAN, PAN, "SM4", "DESede");
        assertEquals("8888", ANSIx98.decode(HexDump.toByteArray(desBlock), PAN, clear(desZpk.getCipherByLMK(), 32)));

        // W9: SM4 ECB MAC = the first 4 bytes of SM4Utils.mac, as ASCII hex
        KeyInfo zak = m.createZAK(ZMK, "SM4");
        String mac4 = HexDump.toHexString(SM4Utils.mac(DATA, clear(zak.getCipherByLMK(), 32))).substring(0, 8);
        assertEquals(HexDump.toHexString(mac4.getBytes(StandardCharsets.US_ASCII)), m.genMacEcb(DATA, zak.getCipherByLMK(), "SM4"));
    }

    @Test
    public void tassSjj1310() throws Exception {
        Sjj1310HsmManager m = new Sjj1310HsmManager();
        m.setHsmInfo(info);
        m.setZmk(ZMK);
        KeyInfo zak = m.createZAK(ZMK);
        byte[] mak = clear(zak.getCipherByLMK(), 32);
        assertArrayEquals(mak, TripleDES.decode(HexDump.toByteArray(zak.getCipherByZMK().substring(0, 32)), HexDump.toByteArray(ZMK_CLEAR)));
        byte[] data = "0200 000000001250".getBytes(StandardCharsets.US_ASCII);
        assertEquals(HexDump.toHexString(ANSIx919.mac(mak, data)), m.genMac919(data, zak.getCipherByLMK()));
        KeyInfo tak = m.createTAK(ZMK);
        assertEquals(HexDump.toHexString(ANSIx99.mac(clear(tak.getCipherByLMK(), 16), data)), m.genMac99(data, tak.getCipherByLMK()));
        // a single TAK (second half zeros) stays single DES for the xor-then-encrypt MAC
        assertEquals(HexDump.toHexString(ANSIx99.mac(clear(tak.getCipherByLMK(), 16), ArrayUtil.xorPer8Bytes(data))),
                m.genMacEncryptXor(data, tak.getCipherByLMK()));

        KeyInfo zek = m.createZEK(ZMK);
        byte[] plain = HexDump.toByteArray("00112233445566778899AABBCCDDEEFF");
        byte[] enc = m.encryptData(zek.getCipherByLMK(), plain, null);
        assertArrayEquals(TripleDES.encode(plain, clear(zek.getCipherByLMK(), 32)), enc);
        assertArrayEquals(plain, m.decryptData(zek.getCipherByLMK(), enc, null));
        // a 64-byte message: the requests outgrow 100 bytes
        byte[] message = new byte[64];
        assertEquals(HexDump.toHexString(ANSIx919.mac(mak, message)), m.genMac919(message, zak.getCipherByLMK()));
        assertArrayEquals(message, m.decryptData(zek.getCipherByLMK(), m.encryptData(zek.getCipherByLMK(), message, null), null));

        // EI: an RSA pair, the private key staying under the LMK; TW imports a key sent under its public key
        KeyPair kp = m.generateKeyPair(1024);
        byte[] key = HexDump.toByteArray("0123456789ABCDEFFEDCBA9876543210");
        byte[] byPub = new RSACipher().encode(KeyReader.toRSAPublicKey(kp.getPublicKeyBytes()), key);
        String keyByLmk = m.convertKeyToLMK(kp.getPrivateKey(), HexDump.toHexString(byPub), "000", "RSA");
        assertArrayEquals(key, clear(keyByLmk, 32));
    }

    @Test
    public void westoneSjl05() {
        Sjl05HsmManager m = new Sjl05HsmManager();
        m.setHsmInfo(info);
        m.setZmk(ZMK);
        // D106 + D104: generated under the LMK, exported under the ZMK; D102 imports it back
        KeyInfo zpk = m.createZPK(ZMK);
        byte[] pk = clear(zpk.getCipherByLMK(), 32);
        assertArrayEquals(pk, TripleDES.decode(HexDump.toByteArray(zpk.getCipherByZMK().substring(0, 32)), HexDump.toByteArray(ZMK_CLEAR)));
        assertEquals(zpk.getCipherByLMK(), m.convertKeyToLMK(ZMK, zpk.getCipherByZMK(), "11"));

        // D122 / D126 / D124
        String block = m.encryptPin(zpk.getCipherByLMK(), "123456", PAN);
        assertEquals("123456", ANSIx98.decode(HexDump.toByteArray(block), PAN, pk));
        assertEquals("123456", m.decryptPin(zpk.getCipherByLMK(), block, PAN));
        KeyInfo zpk2 = m.createZPK(ZMK);
        String block2 = m.convertPin(zpk.getCipherByLMK(), zpk2.getCipherByLMK(), block, PAN);
        assertEquals("123456", m.decryptPin(zpk2.getCipherByLMK(), block2, PAN));

        // D132: X9.19 with the double ZAK, X9.9 with the single TAK
        KeyInfo zak = m.createZAK(ZMK);
        assertEquals(HexDump.toHexString(ANSIx919.mac(clear(zak.getCipherByLMK(), 32), DATA)), m.genMac919(DATA, zak.getCipherByLMK()));
        KeyInfo tak = m.createTAK(ZMK);
        assertEquals(48, tak.getCipherByLMK().length());
        assertEquals(HexDump.toHexString(ANSIx99.mac(clear(tak.getCipherByLMK(), 16), DATA)), m.genMac99(DATA, tak.getCipherByLMK()));
        assertEquals(16, m.genMacEcb(DATA, tak.getCipherByLMK()).length());

        // D112 / D114
        KeyInfo zek = m.createZEK(ZMK);
        byte[] plain = HexDump.toByteArray("00112233445566778899AABBCCDDEEFF");
        byte[] enc = m.encryptData(zek.getCipherByLMK(), plain, "01");
        assertArrayEquals(TripleDES.encode(plain, clear(zek.getCipherByLMK(), 32)), enc);
        assertArrayEquals(plain, m.decryptData(zek.getCipherByLMK(), enc, "01"));
    }
}

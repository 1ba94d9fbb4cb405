/*
 * Checks the software HSM managers against independent computations. Key cryptograms and PIN
 * blocks are decrypted with the known LMK through TripleDES and ANSIx98, and MACs are recomputed
 * through ANSIx919. Other cases cover RSA signing, self-signed and issued X.509 certificates,
 * including their date rules, and FixedKeyHsmManager, which returns configured keys instead of
 * fresh ones.
 */
package com.lornelix.commons.hsm;

import com.lornelix.commons.crypto.ANSIx919;
import com.lornelix.commons.crypto.ANSIx98;
import com.lornelix.commons.crypto.CertificateSubject;
import com.lornelix.commons.crypto.KeyPair;
import com.lornelix.commons.crypto.KeyReader;
import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.hsm.sim.FixedKeyHsmManager;
import com.lornelix.commons.hsm.sim.SoftHsmManager;
import com.lornelix.commons.util.DateTimeUtil;
import com.lornelix.commons.util.HexDump;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The software HSMs (keys under the LMK and ZMK, PIN, data, MAC, RSA, certificates). */
public class SoftHsmManagerTest {

    /**
     * This is the clear LMK the tests assume SoftHsmManager uses. clear() decrypts with it.
     */
    private static final byte[] LMK = HexDump.toByteArray("11111111111111112222222222222222");
    private static final String PAN = "6222021234567890123";
    private static final byte[] DATA = "0200 000000001250".getBytes(StandardCharsets.US_ASCII);

    /**
     * Decrypts the first 32 hex characters (16 bytes) of an LMK cryptogram under LMK to get the
     * clear key bytes. A check value after character 32 is ignored.
     */
    private static byte[] clear(String keyByLmk) {
        return TripleDES.decode(HexDump.toByteArray(keyByLmk.substring(0, 32)), LMK);
    }

    /**
     * This is the bare key cryptogram, without its check value, in the form the manager methods
     * take as key arguments.
     */
    private static String k32(KeyInfo k) {
        return k.getCipherByLMK().substring(0, 32);
    }

    @Test
    public void keysPinsDataAndMacs() {
        SoftHsmManager hsm = new SoftHsmManager();
        // The ZMK is supplied as a cryptogram: a known clear key already encrypted under LMK.
        KeyInfo zmk = hsm.createZMK(HexDump.toHexString(TripleDES.encode(HexDump.toByteArray("13131313131313132525252525252525"), LMK)));
        KeyInfo zpk = hsm.createZPK(k32(zmk));
        // the same clear key under the LMK and under the ZMK, followed by its check value
        assertArrayEquals(clear(zpk.getCipherByLMK()),
                TripleDES.decode(HexDump.toByteArray(zpk.getCipherByZMK().substring(0, 32)), clear(zmk.getCipherByLMK())));
        // The check value is TripleDES of 8 zero bytes under the clear key, in hex. It must equal
        // everything after the first 32 characters of the LMK cryptogram.
        assertEquals(HexDump.toHexString(TripleDES.encode(new byte[8], clear(zpk.getCipherByLMK()))), zpk.getCipherByLMK().substring(32));
        // key translation both ways
        String byZmk = hsm.convertKeyToZMK(k32(zmk), k32(zpk), "001");
        assertEquals(zpk.getCipherByZMK(), byZmk);
        assertEquals(zpk.getCipherByLMK(), hsm.convertKeyToLMK(k32(zmk), byZmk.substring(0, 32), "001"));

        String block = hsm.encryptPin(k32(zpk), "123456", PAN);
        assertEquals("123456", hsm.decryptPin(k32(zpk), block, PAN));
        KeyInfo zpk2 = hsm.createZPK(k32(zmk));
        // The translated block is decoded with ANSIx98 under zpk2's clear key, outside the
        // manager, so the translation is checked independently of decryptPin.
        assertEquals("123456", ANSIx98.decode(HexDump.toByteArray(hsm.convertPin(k32(zpk), k32(zpk2), block, PAN)), PAN, clear(zpk2.getCipherByLMK())));

        KeyInfo zek = hsm.createZEK(k32(zmk));
        byte[] plain = HexDump.toByteArray("00112233445566778899AABBCCDDEEFF");
        // The encryptData output is fed straight to decryptData, with the same null last argument
        // both ways.
        assertArrayEquals(plain, hsm.decryptData(k32(zek), hsm.encryptData(k32(zek), plain, null), null));
        String track = "6222021234567890123=49121200000000000";
        assertEquals(track, hsm.decryptTrack(k32(zek), hsm.encryptTrack(k32(zek), track, null), null));

        KeyInfo zak = hsm.createZAK(k32(zmk));
        // The expected MAC comes from ANSIx919 over the clear ZAK, so a mismatch in key handling
        // would show up.
        assertEquals(HexDump.toHexString(ANSIx919.mac(clear(zak.getCipherByLMK()), DATA)), hsm.genMac919(DATA, k32(zak)));
        // genMacXor is the adapter's alias of genMacEncryptXor
        assertEquals(hsm.genMacEncryptXor(DATA, k32(zak)), hsm.genMacXor(DATA, k32(zak)));
        // a single TAK: 16 hex key, 16 zeros, check value
        KeyInfo tak = new SoftHsmManager(k32(zmk), 16).createTAK(k32(zmk));
        // Characters 16 to 31 are zeros, which shows a 16-hex key padded to 32 before the check
        // value.
        assertEquals("0000000000000000", tak.getCipherByLMK().substring(16, 32));
        try {
            // A TAK length of 24 makes the constructor throw IllegalArgumentException.
            new SoftHsmManager(k32(zmk), 24);
            fail("TAK length 24 accepted");
        } catch (IllegalArgumentException expected) {
            // 16 or 32 only
        }
    }

    @Test
    public void rsaSigningAndCertificates() throws Exception {
        SoftHsmManager hsm = new SoftHsmManager();
        KeyPair ca = hsm.generateKeyPair(1024);
        KeyPair user = hsm.generateKeyPair(1024);
        byte[] sig = hsm.sign(user, DATA, "SHA256WithRSA");
        assertTrue(hsm.verifySign(user, DATA, sig, "SHA256WithRSA"));
        // The signature of user's key must not verify under the other pair.
        assertFalse(hsm.verifySign(ca, DATA, sig, "SHA256WithRSA"));
        // The overload without an algorithm name still verifies a signature that it produced
        // itself.
        assertTrue(hsm.verifySign(user, DATA, hsm.sign(user, DATA)));

        byte[] caCert = hsm.getSelfCertificate(ca, new CertificateSubject("Test CA", "IT", "Lornelix", "Shanghai", "Shanghai", "CN"),
                "20240101", "20341231");
        X509Certificate root = KeyReader.toX509Certificate(caCert);
        // verify throws if the certificate was not signed by its own public key, so passing means
        // the certificate is self-signed.
        root.verify(root.getPublicKey());
        assertEquals(root.getSubjectX500Principal(), root.getIssuerX500Principal());

        // Null subject fields are accepted. The last argument becomes the serial number, as
        // asserted below.
        byte[] userCert = hsm.issuingCertificate(ca, caCert, user, new CertificateSubject("POS 01", null, "Lornelix", null, null, "CN"),
                "20240101", "20251231", 7);
        X509Certificate leaf = KeyReader.toX509Certificate(userCert);
        // The leaf must verify under the CA's public key, which proves the CA key pair signed it.
        leaf.verify(root.getPublicKey());
        assertEquals(root.getSubjectX500Principal(), leaf.getIssuerX500Principal());
        assertEquals(7, leaf.getSerialNumber().intValue());
        // getVersion returns 3 for an X.509 v3 certificate.
        assertEquals(3, leaf.getVersion());
        assertArrayEquals(user.getPublicKeyBytes(), leaf.getPublicKey().getEncoded());
        // the last day is included up to 23:59:59
        assertEquals(DateTimeUtil.toDate("20251231").getTime() + 86399000L, leaf.getNotAfter().getTime());
        try {
            // A dashed date makes the call throw HsmException.
            hsm.getSelfCertificate(ca, new CertificateSubject("x", null, null, null, null, "CN"), "2024-01-01", "20341231");
            fail("bad date accepted");
        } catch (HsmException expected) {
            // dates are yyyyMMdd
        }
    }

    @Test
    public void fixedKeyManagerUsesItsConfiguredKeys() {
        FixedKeyHsmManager hsm = new FixedKeyHsmManager();
        hsm.setMak("0123456789ABCDEFFEDCBA9876543210");
        KeyInfo tmk = hsm.createTMK();
        // The clear TMK is a fixed value, not a freshly generated key.
        assertArrayEquals(HexDump.toByteArray("11111111111111112222222222222222"), clear(tmk.getCipherByLMK()));
        // work keys are the configured ones, whatever TMK is passed
        KeyInfo tpk = hsm.createTPK("ignored");
        // Even for a meaningless TMK argument, the clear TPK is a fixed value.
        assertArrayEquals(HexDump.toByteArray("22222222222222223333333333333333"), clear(tpk.getCipherByLMK()));
        // an empty MAC key falls back to the configured MAK (single length by default)
        byte[] mak = HexDump.toByteArray("0123456789ABCDEF");
        assertEquals(HexDump.toHexString(ANSIx919.mac(mak, DATA)), hsm.genMac919(DATA, ""));
        // Passing that 8-byte key encrypted under LMK gives the same genMac99 result as passing an
        // empty key.
        assertEquals(hsm.genMac99(DATA, ""), hsm.genMac99(DATA, HexDump.toHexString(TripleDES.encode(mak, LMK))));
    }
}

package com.lornelix.commons.crypto;

import com.lornelix.commons.hsm.sim.SoftHsmManager;
import com.lornelix.commons.util.Base64;
import com.lornelix.commons.util.HexDump;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Read RSA keys and certificates (PEM, DER, hex), write PKCS#12, encrypt/decrypt, sign/verify. */
public class RsaTest {

    private static byte[] pkcs8;
    private static byte[] spki;
    private static byte[] certDer;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void makeKeys() {
        SoftHsmManager hsm = new SoftHsmManager();
        KeyPair kp = hsm.generateKeyPair(1024);
        pkcs8 = hsm.decryptPrivateKey(kp).getPrivateKeyBytes();
        spki = kp.getPublicKeyBytes();
        certDer = hsm.getSelfCertificate(kp, new CertificateSubject("test", "pos", "lornelix", "SH", "SH", "CN"),
                "20240101", "20341231");
    }

    @Test
    public void readsPemDerAndHex() throws Exception {
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.encode(pkcs8) + "\n-----END PRIVATE KEY-----\n";
        File pemFile = tmp.newFile("pri.pem");
        Files.write(pemFile.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(pkcs8, KeyReader.readRSAPrivateKey(pemFile).getEncoded());
        assertArrayEquals(pkcs8, KeyReader.toRSAPrivateKey(pem).getEncoded());
        assertArrayEquals(pkcs8, KeyReader.readRSAPrivateKey(pkcs8).getEncoded());
        assertArrayEquals(pkcs8, KeyReader.toRSAPrivateKey(HexDump.toHexString(pkcs8)).getEncoded());

        File der = tmp.newFile("pub.der");
        Files.write(der.toPath(), spki);
        assertArrayEquals(spki, KeyReader.readRSAPublicKey(der).getEncoded());
        assertArrayEquals(spki, KeyReader.toRSAPublicKey(HexDump.toHexString(spki)).getEncoded());

        String certPem = "-----BEGIN CERTIFICATE-----\n" + Base64.encode(certDer) + "\n-----END CERTIFICATE-----";
        X509Certificate cert = KeyReader.toX509Certificate(certPem);
        assertEquals("CN=test, OU=pos, O=lornelix, L=SH, ST=SH, C=CN", cert.getSubjectX500Principal().getName("RFC1779"));
        assertArrayEquals(certDer, KeyReader.readX509Certificate(new ByteArrayInputStream(certDer)).getEncoded());
        try {
            KeyReader.toRSAPublicKey("not a key");
            fail("text that is neither PEM nor hex accepted");
        } catch (IllegalArgumentException expected) {
            // only PEM or hex text is read
        }
    }

    @Test
    public void writesPkcs12ThatLoadsBack() throws Exception {
        PrivateKey pri = KeyReader.toRSAPrivateKey(pkcs8);
        X509Certificate cert = KeyReader.toX509Certificate(certDer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KeyWriter.writePkcs12("pos", pri, "secret", cert, out);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(out.toByteArray()), "secret".toCharArray());
        assertArrayEquals(pkcs8, ks.getKey("pos", "secret".toCharArray()).getEncoded());
        assertEquals(cert, ks.getCertificate("pos"));
    }

    @Test
    public void encryptsDecryptsSignsAndVerifies() throws Exception {
        PrivateKey pri = KeyReader.toRSAPrivateKey(pkcs8);
        PublicKey pub = KeyReader.toRSAPublicKey(spki);
        X509Certificate cert = KeyReader.toX509Certificate(certDer);
        byte[] data = "order 20240101-0001 amount 12.50".getBytes(StandardCharsets.UTF_8);
        RSACipher rsa = new RSACipher();
        assertArrayEquals(data, rsa.decode(pri, rsa.encode(pub, data)));
        assertArrayEquals(data, rsa.decode(pri, rsa.encode(cert, data)));
        assertArrayEquals(data, rsa.decode(pub, rsa.encode(pri, data)));

        byte[] sig1 = SignUtils.signSHA1WithRSA(pkcs8, data);
        assertTrue(SignUtils.verifySHA1WithRSA(spki, data, sig1));
        assertTrue(SignUtils.verifySHA1WithRSA(cert, data, sig1));
        byte[] sig256 = SignUtils.signSHA256WithRSA(pri, data);
        assertTrue(SignUtils.verifySHA256WithRSA(pub, data, sig256));
        // a changed message or the other digest does not verify
        data[0] ^= 1;
        assertFalse(SignUtils.verifySHA256WithRSA(pub, data, sig256));
        data[0] ^= 1;
        assertFalse(SignUtils.verifySHA1WithRSA(spki, data, sig256));
    }
}

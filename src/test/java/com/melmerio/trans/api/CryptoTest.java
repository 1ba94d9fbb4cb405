/*
 * Calls Crypto's native methods: version, CSR generation, detached PKCS#7 signing from PEM strings
 * and PKCS#7 parsing. It checks their output with the JDK's own PKCS#10 and PKCS#7 classes.
 * Lengths are 4-byte little-endian buffers holding the capacity on input and the bytes written on
 * output.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornelix.utils.CommonConvert;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs10.PKCS10;

/** Crypto's calls through the native stand-in (CcbTrans.dllPath). */
public class CryptoTest {

    private static String pem(String type, byte[] der) {
        // The default MIME encoder breaks Base64 into 76-character lines.
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
    }

    @Test
    public void versionCsrAndMemorySignature() throws Exception {
        assertTrue(Crypto.GetJFunVersion_Api().startsWith("JFUN-STANDIN"));

        byte[] p10 = new byte[4096];
        // Little-endian 4096, the capacity of p10.
        byte[] len = {0, 16, 0, 0};
        assertEquals(0, Crypto.SslGenCSR_Api("/C=CN/O=CCB/OU=NET_BANK/CN=1303473138536196", 2048, 65537L, 0, p10, len));
        PKCS10 csr = new PKCS10(Arrays.copyOf(p10, CommonConvert.bytesToInt(len)));
        // The subject is given slash-separated from C down to CN and printed by PKCS10 in reverse
        // order.
        assertEquals("CN=1303473138536196, OU=NET_BANK, O=CCB, C=CN", csr.getSubjectName().toString());
        assertEquals(2048, ((RSAPublicKey) csr.getSubjectPublicKeyInfo()).getModulus().bitLength());
        // too small a buffer: the call fails, nothing is written and the length stays
        byte[] small = new byte[4096];
        // Little-endian 256, too small for a 2048-bit CSR.
        byte[] smallLen = {0, 1, 0, 0};
        assertEquals(-1, Crypto.SslGenCSR_Api("/CN=X", 2048, 65537L, 0, small, smallLen));
        assertArrayEquals(new byte[]{0, 1, 0, 0}, smallLen);
        assertArrayEquals(new byte[4096], small);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/ccbpay/terminal.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        PrivateKey key = (PrivateKey) ks.getKey("terminal", "changeit".toCharArray());
        X509Certificate cert = (X509Certificate) ks.getCertificate("terminal");
        byte[] data = "UE9TX1BLRw==".getBytes();
        byte[] out = new byte[10240];
        byte[] outLen = new byte[4];
        assertEquals(0, Crypto.SslSignPKCS7Mem_Api(pem("PRIVATE KEY", key.getEncoded()), pem("CERTIFICATE", cert.getEncoded()),
                data, data.length, out, outLen));
        PKCS7 p7 = new PKCS7(Arrays.copyOf(out, CommonConvert.bytesToInt(outLen)));
        assertEquals(null, p7.getContentInfo().getData()); // detached
        assertEquals(cert, p7.verify(data)[0].getCertificate(p7));
        // verify returns null when the data does not match the signature.
        assertEquals(null, p7.verify("other".getBytes()));
        // A key argument that is not PEM makes signing fail.
        assertTrue(Crypto.SslSignPKCS7Mem_Api("junk", pem("CERTIFICATE", cert.getEncoded()), data, data.length, out, outLen) != 0);
        // Three bytes are not a PKCS#7, so parsing returns non-zero.
        assertTrue(Crypto.SslParsePKCS7_Api(new byte[]{1, 2, 3}, 3) != 0);
    }
}

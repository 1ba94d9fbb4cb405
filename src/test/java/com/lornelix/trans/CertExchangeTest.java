/*
 * Runs a terminal certificate exchange end to end through QrTranProc and the Crypto native calls.
 * MakeExChgP10Info writes a CSR encrypted under the transport key. The test decrypts it and checks
 * it, then has the JDK's keytool issue a certificate from the CA key store. It returns the issued
 * and CA certificates as a certs-only PKCS#7, encrypted the same way, to DealExChgP7Info. The
 * files that call saves, named after the terminal SN, are then checked and used by
 * SslSignPKCS7_Api to sign by SN. The certificate path is set first so those files land in the
 * temporary folder the assertions read.
 */
package com.lornelix.trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornelix.constants.GlobalConstants;
import com.lornelix.utils.ByteUtils;
import com.melmerio.trans.api.Crypto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.pkcs10.PKCS10;
import sun.security.x509.AlgorithmId;

/** Certificate exchange: a 3DES-wrapped CSR out, a 3DES-wrapped certs-only PKCS#7 back in. */
public class CertExchangeTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Sixteen-byte transport key, used both by the code under test and by des3 below, which
     * expands it to the 24 bytes the JCE expects.
     */
    private static final byte[] TRANS_KEY = "0123456789ABCDEF".getBytes();

    private static byte[] des3(byte[] data, int mode) throws Exception {
        // copyOf leaves bytes 16..23 zero and the arraycopy fills them with the first 8 key bytes,
        // giving K1|K2|K1, two-key 3DES.
        byte[] k = Arrays.copyOf(TRANS_KEY, 24);
        System.arraycopy(TRANS_KEY, 0, k, 16, 8);
        // NoPadding means every input must be a whole number of 8-byte blocks, hence the n % 8
        // check and the rounding of the PKCS#7 below.
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    @Test
    public void csrOutCertificateInAndSignBySn() throws Exception {
        Crypto.SetCertFilePath(dir.getRoot().getPath());
        byte[] sn = GlobalConstants.gCtrlParam.NetTerminalSN;
        // NetTerminalSN is a shared global buffer: clearing it first keeps bytes left by earlier
        // tests from trailing the 8 characters, which set both the CSR subject and the saved file
        // names.
        ByteUtils.memset(sn, 0, sn.length);
        ByteUtils.strcpy(sn, "TERM0009");

        byte[] wrapped = new byte[512];
        int n = QrTranProc.MakeExChgP10Info(wrapped, TRANS_KEY);
        assertEquals(0, n % 8);
        byte[] plain = des3(Arrays.copyOf(wrapped, n), Cipher.DECRYPT_MODE);
        // Reads the outer SEQUENCE as having a two-byte length in bytes 2..3 and adds 4 header
        // bytes; for example length bytes 0x01 0x9A give 410 + 4 = 414 bytes of DER.
        int derLen = ((plain[2] & 0xFF) << 8 | (plain[3] & 0xFF)) + 4;
        PKCS10 csr = new PKCS10(Arrays.copyOf(plain, derLen)); // checks the CSR's own signature
        assertEquals("CN=TERM0009", csr.getSubjectName().toString());
        assertEquals(1024, ((RSAPublicKey) csr.getSubjectPublicKeyInfo()).getModulus().bitLength());
        // The DER is followed by a 0x80 byte inside the block-aligned plaintext, which is why the
        // exact DER length is needed before parsing.
        assertEquals((byte) 0x80, plain[derLen]);

        // the CA issues the certificate (keytool -gencert), sent back as a certs-only PKCS#7
        File req = dir.newFile("req.csr");
        Files.writeString(req.toPath(), PayStandIns.pem("NEW CERTIFICATE REQUEST", Arrays.copyOf(plain, derLen)));
        File cer = new File(dir.getRoot(), "term.cer");
        // Uses the keytool of the running JVM and the CA key store in PayStandIns.DIR; inheritIO
        // sends its messages to the test output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-gencert",
                "-keystore", new File(PayStandIns.DIR, "ca.p12").getPath(), "-storepass", "changeit", "-alias", "ca",
                "-infile", req.getPath(), "-outfile", cer.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate issued = (X509Certificate) cf.generateCertificate(new FileInputStream(cer));
        KeyStore ca = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(PayStandIns.DIR, "ca.p12"))) {
            ca.load(in, "changeit".toCharArray());
        }
        X509Certificate caCert = (X509Certificate) ca.getCertificate("ca");
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        // Certs-only: no digest algorithms, a data ContentInfo with no content and no signers,
        // carrying the issued certificate before the CA certificate.
        new PKCS7(new AlgorithmId[0], new ContentInfo(ContentInfo.DATA_OID, null),
                new X509Certificate[]{issued, caCert}, new SignerInfo[0]).encodeSignedData(der);
        // Rounds up to a multiple of 8 with trailing zero bytes, e.g. 1203 bytes become (1203 + 7)
        // / 8 * 8 = 1208.
        byte[] p7 = Arrays.copyOf(der.toByteArray(), (der.toByteArray().length + 7) / 8 * 8);
        byte[] buf = des3(p7, Cipher.ENCRYPT_MODE);
        assertEquals(0, QrTranProc.DealExChgP7Info(buf, buf.length, TRANS_KEY));

        // DealExChgP7Info stores the leaf certificate as <SN>.crt, a key file as <SN>.key and the
        // CA certificate as rootCA.cer under the certificate path.
        X509Certificate saved = (X509Certificate) cf.generateCertificate(
                new FileInputStream(new File(dir.getRoot(), "TERM0009.crt")));
        assertArrayEquals(issued.getEncoded(), saved.getEncoded());
        assertTrue(new File(dir.getRoot(), "TERM0009.key").isFile());
        assertArrayEquals(caCert.getEncoded(), cf.generateCertificate(
                new FileInputStream(new File(dir.getRoot(), "rootCA.cer"))).getEncoded());

        // signing by SN uses the saved key and certificate
        byte[] data = "POS_PKG text".getBytes();
        byte[] out = new byte[4096];
        byte[] outLen = new byte[4];
        // outLen comes back as a 4-byte length, read with CommonConvert.bytesToInt to cut the
        // signature out of the buffer.
        assertEquals(0, Crypto.SslSignPKCS7_Api("TERM0009", data, data.length, out, outLen));
        PKCS7 sig = new PKCS7(Arrays.copyOf(out, com.lornelix.utils.CommonConvert.bytesToInt(outLen)));
        SignerInfo[] signers = sig.verify(data);
        assertEquals(issued, signers[0].getCertificate(sig));
        // An SN with no saved key and certificate makes the call return non-zero.
        assertTrue(Crypto.SslSignPKCS7_Api("NOSUCHSN", data, data.length, out, outLen) != 0);

        // anything that is not a PKCS#7 under this key
        byte[] junk = des3(new byte[64], Cipher.ENCRYPT_MODE);
        assertEquals(-30, QrTranProc.DealExChgP7Info(junk, junk.length, TRANS_KEY));
    }
}

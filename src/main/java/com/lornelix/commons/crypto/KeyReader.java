/*
 * Turns RSA private keys, RSA public keys and X.509 certificates from files, streams, byte arrays
 * or strings into JCA objects. File overloads open a stream, hand it to the stream overload and
 * close it in a finally block. Stream overloads read all bytes, strip PEM armour when the data
 * starts with five dashes, and pass the DER bytes to the matching to* converter. String overloads
 * accept PEM text or a hex dump and reject anything else with IllegalArgumentException. Every
 * method is static and no state is kept between calls.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.Base64;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.IOUtil;
import com.lornelix.commons.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyReader {

    /**
     * Private so the class is used only through its static methods.
     */
    private KeyReader() {
    }

    /**
     * Reads in 2048-byte chunks until read returns -1 and returns everything collected; the stream
     * is left open, so the caller that opened it must close it.
     */
    private static byte[] toByteArray(final InputStream in) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        final byte[] buffer = new byte[2048];
        int count;
        while ((count = in.read(buffer)) >= 0) {
            bos.write(buffer, 0, count);
        }

        return bos.toByteArray();
    }

    /**
     * Keeps every non-empty line that does not start with two dashes, so the BEGIN and END armour
     * lines drop out, rejoins the kept lines with newlines and passes the text to Base64.decode;
     * for example '-----BEGIN X-----', 'ABCD', '-----END X-----' leaves 'ABCD\n'. The bytes become
     * text through the platform default charset.
     */
    private static byte[] decodePEM(final byte[] buffer) {
        try {
            final StringBuffer base64 = new StringBuffer();
            final BufferedReader reader = new BufferedReader(new StringReader(new String(buffer)));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!StringUtil.isEmpty(line) && !line.startsWith("--")) {
                    base64.append(line);
                    base64.append("\n");
                }
            }

            return Base64.decode(base64.toString());
        } catch (final IOException e) {
            // If reading lines fails, the input is returned untouched and later parsed as if it
            // were DER.
            return buffer;
        }
    }

    /**
     * No PEM check here: the array must already hold DER-encoded PKCS#8 bytes.
     */
    public static RSAPrivateKey readRSAPrivateKey(final byte[] buffer) throws GeneralSecurityException {
        return toRSAPrivateKey(buffer);
    }

    public static RSAPrivateKey readRSAPrivateKey(final File file) throws IOException, GeneralSecurityException {
        final File keyFile = file;
        // Declared outside the try so the finally block can reach it; it is still null if opening
        // the file fails.
        InputStream in = null;

        RSAPrivateKey key;
        try {
            in = new FileInputStream(keyFile);
            key = readRSAPrivateKey(in);
        } finally {
            IOUtil.closeQuietly(in);
        }

        return key;
    }

    public static RSAPrivateKey readRSAPrivateKey(final InputStream in) throws IOException, GeneralSecurityException {
        byte[] buffer = toByteArray(in);
        // Only the first five bytes are compared, so data with anything before the dashes, such as
        // whitespace, is handed on as DER without PEM decoding.
        if ("-----".equals(new String(buffer, 0, 5))) {
            buffer = decodePEM(buffer);
        }

        return toRSAPrivateKey(buffer);
    }

    public static RSAPublicKey readRSAPublicKey(final byte[] buffer) throws GeneralSecurityException {
        return toRSAPublicKey(buffer);
    }

    public static RSAPublicKey readRSAPublicKey(final File file) throws IOException, GeneralSecurityException {
        final File keyFile = file;
        InputStream in = null;

        RSAPublicKey key;
        try {
            in = new FileInputStream(keyFile);
            key = readRSAPublicKey(in);
        } finally {
            IOUtil.closeQuietly(in);
        }

        return key;
    }

    public static RSAPublicKey readRSAPublicKey(final InputStream in) throws IOException, GeneralSecurityException {
        byte[] buffer = toByteArray(in);
        // Same PEM test as the private-key reader; the decoded bytes must be X.509
        // SubjectPublicKeyInfo.
        if ("-----".equals(new String(buffer, 0, 5))) {
            buffer = decodePEM(buffer);
        }

        return toRSAPublicKey(buffer);
    }

    public static X509Certificate readX509Certificate(final byte[] buffer) throws GeneralSecurityException {
        return toX509Certificate(buffer);
    }

    public static X509Certificate readX509Certificate(final File file) throws IOException, GeneralSecurityException {
        final File keyFile = file;
        InputStream in = null;

        X509Certificate cert;
        try {
            in = new FileInputStream(keyFile);
            cert = readX509Certificate(in);
        } finally {
            IOUtil.closeQuietly(in);
        }

        return cert;
    }

    public static X509Certificate readX509Certificate(final InputStream in) throws IOException, GeneralSecurityException {
        byte[] buffer = toByteArray(in);
        // Same PEM test; the bytes are then parsed by the X.509 certificate factory.
        if ("-----".equals(new String(buffer, 0, 5))) {
            buffer = decodePEM(buffer);
        }

        return toX509Certificate(buffer);
    }

    public static RSAPrivateKey toRSAPrivateKey(final byte[] buffer) throws GeneralSecurityException {
        // A new KeyFactory is fetched on each call; bytes that are not valid PKCS#8 make
        // generatePrivate throw InvalidKeySpecException, which is a GeneralSecurityException.
        final KeyFactory kf = KeyFactory.getInstance("RSA");

        final EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(buffer);
        final RSAPrivateKey privateKey = (RSAPrivateKey) kf.generatePrivate(privateKeySpec);

        return privateKey;
    }

    public static RSAPrivateKey toRSAPrivateKey(final String str) throws GeneralSecurityException {
        byte[] buffer;
        // PEM is tested first, then hex dump; a string matching neither is rejected, and the
        // string itself becomes the exception message.
        if (str.startsWith("-----")) {
            buffer = decodePEM(str.getBytes());
        } else if (StringUtil.isHexDump(str)) {
            buffer = HexDump.toByteArray(str);
        } else {
            throw new IllegalArgumentException(str);
        }

        return toRSAPrivateKey(buffer);
    }

    public static RSAPublicKey toRSAPublicKey(final String str) throws GeneralSecurityException {
        byte[] buffer;
        if (str.startsWith("-----")) {
            buffer = decodePEM(str.getBytes());
        } else if (StringUtil.isHexDump(str)) {
            buffer = HexDump.toByteArray(str);
        } else {
            throw new IllegalArgumentException(str);
        }

        return toRSAPublicKey(buffer);
    }

    public static RSAPublicKey toRSAPublicKey(final byte[] buffer) throws GeneralSecurityException {
        final KeyFactory kf = KeyFactory.getInstance("RSA");

        // Expects X.509 SubjectPublicKeyInfo encoding, the form a PEM PUBLIC KEY block carries.
        final EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(buffer);
        final RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(pubKeySpec);

        return publicKey;
    }

    public static X509Certificate toX509Certificate(final byte[] buffer) throws GeneralSecurityException {
        final ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // generateCertificate reads one certificate from the stream; the cast holds because the
        // factory was requested for X.509.
        final X509Certificate cert = (X509Certificate) cf.generateCertificate(bis);

        return cert;
    }

    public static X509Certificate toX509Certificate(final String str) throws GeneralSecurityException {
        byte[] buffer;
        // Same dispatch as the key string overloads: PEM text, then hex dump, otherwise
        // IllegalArgumentException.
        if (str.startsWith("-----")) {
            buffer = decodePEM(str.getBytes());
        } else if (StringUtil.isHexDump(str)) {
            buffer = HexDump.toByteArray(str);
        } else {
            throw new IllegalArgumentException(str);
        }

        return toX509Certificate(buffer);
    }

}

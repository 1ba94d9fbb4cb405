/*
 * Writes one private key with its certificate chain into a new PKCS#12 keystore and streams it
 * out. The File overload opens and closes the stream around the OutputStream overload. That
 * overload wraps a single certificate into a one-element chain for the array overload, which does
 * the work. One password protects both the entry and the store.
 */
package com.lornelix.commons.crypto;

import com.lornelix.commons.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class KeyWriter {

    private KeyWriter() {
    }

    public static void writePkcs12(final String alias, final Key key, final String password, final Certificate certificate, final File out) throws GeneralSecurityException, IOException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            writePkcs12(alias, key, password, certificate, os);
        } finally {
            IOUtil.closeQuietly(os);
        }
    }

    public static void writePkcs12(final String alias, final Key key, final String password, final Certificate certificate, final OutputStream os) throws GeneralSecurityException, IOException {
        writePkcs12(alias, key, password, new Certificate[] { certificate }, os);
    }

    public static void writePkcs12(final String alias, final Key key, final String password, final Certificate[] chain, final OutputStream os) throws GeneralSecurityException, IOException {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty keystore; without a load call, setKeyEntry would
        // throw KeyStoreException.
        keyStore.load(null, password.toCharArray());
        keyStore.setKeyEntry(alias, key, password.toCharArray(), chain);
        keyStore.store(os, password.toCharArray());
    }

}

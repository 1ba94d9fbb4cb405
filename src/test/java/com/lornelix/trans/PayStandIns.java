/*
 * Shared fixtures for the payment tests. It starts one GatewayServer and one HuiDQServer on port
 * 443 on first request and keeps them in static fields, so later calls return the same server. The
 * getters are synchronized so two first calls cannot both bind the port. pems turns a PKCS12 entry
 * into the PEM strings the native signing calls take.
 */
package com.lornelix.trans;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Base64;

import stubs.ccbpay.GatewayServer;
import stubs.ccbpay.HuiDQServer;
import stubs.ccbpay.QrHost;

/** The gateway and HuiDQ stand-ins on port 443 (one of each per JVM) and the terminal's key. */
final class PayStandIns {

    /**
     * The key HuiDQServer checks signatures with; tests copy it into HDQsignkey so their
     * signatures match.
     */
    static final String HDQ_KEY = "HDQ-STANDIN-KEY-2024";
    /**
     * Holds ca.p12 and terminal.p12, both opened with the password changeit.
     */
    static final File DIR = new File("target/ccbpay");
    private static GatewayServer gateway;
    private static HuiDQServer huidq;

    private PayStandIns() {
    }

    static synchronized GatewayServer gateway() throws IOException {
        if (gateway == null) {
            gateway = new GatewayServer(443, new QrHost());
        }
        return gateway;
    }

    static synchronized HuiDQServer huidq() throws IOException {
        if (huidq == null) {
            huidq = new HuiDQServer(443, HDQ_KEY);
        }
        return huidq;
    }

    /** {private key PEM, certificate PEM} of an entry of a build.sh key store. */
    static String[] pems(String store, String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, store))) {
            ks.load(in, "changeit".toCharArray());
        }
        PrivateKey key = (PrivateKey) ks.getKey(alias, "changeit".toCharArray());
        Certificate cert = ks.getCertificate(alias);
        return new String[]{pem("PRIVATE KEY", key.getEncoded()), pem("CERTIFICATE", cert.getEncoded())};
    }

    /**
     * PEM body: Base64 in 64-character lines split by \n, e.g. 1000 DER bytes give 1336 characters
     * on 21 lines.
     */
    static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}

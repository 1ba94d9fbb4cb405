package com.lornelix.commons;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import java.io.File;
import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

/** Test helpers: a free port on 127.0.0.1, and a PKCS#12 key store made with the JDK's keytool. */
public final class TestKeys {

    public static final String PASSWORD = "changeit";
    private static File keyStore;
    private static final java.util.Set<Integer> given = new java.util.HashSet<>();

    private TestKeys() {
    }

    /**
     * A port that was free a moment ago (for classes that take a fixed port), never one handed out before in
     * this JVM: services bind later, so two of them given the same port would meet the wrong server.
     */
    public static synchronized int freePort() throws Exception {
        while (true) {
            try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
                if (given.add(s.getLocalPort())) {
                    return s.getLocalPort();
                }
            }
        }
    }

    /** Connects to 127.0.0.1:port once a server listens there (bounded wait), with a 5 s read timeout. */
    public static Socket connect(int port) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                s.setSoTimeout(5000);
                return s;
            } catch (ConnectException e) {
                s.close();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** A self-signed server key for CN=localhost, made once per JVM in a temporary folder. */
    public static synchronized File keyStore() throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("commons-ks").toFile();
            File ks = new File(dir, "server.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0 || !ks.isFile()) {
                throw new IllegalStateException("keytool failed");
            }
            ks.deleteOnExit();
            dir.deleteOnExit();
            keyStore = ks;
        }
        return keyStore;
    }

    /** A TLS client socket to 127.0.0.1:port that trusts only the test key store. */
    public static Socket sslClient(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket();
        s.connect(new InetSocketAddress("127.0.0.1", port), 3000);
        s.setSoTimeout(5000);
        s.startHandshake();
        return s;
    }
}

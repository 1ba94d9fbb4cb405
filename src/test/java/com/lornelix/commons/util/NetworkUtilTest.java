/*
 * Starts ssf TcpService echo servers on loopback and calls the TcpUtil and NetUtil client helpers
 * against them, so each helper's framing is checked by a server that decodes the same framing. The
 * TLS test builds trust from the same PKCS12 key store that the server uses, then shows that
 * default trust refuses that key. HttpUtil.doPost is called against a JDK HttpServer: /pay echoes
 * the method, the X-Shop header and the body, and /fail answers 500.
 */
package com.lornelix.commons.util;

import com.lornelix.commons.ServiceException;
import com.lornelix.commons.TestKeys;
import com.lornelix.commons.comm.TcpClientConfig;
import com.lornelix.commons.ssf.BigEndianIntLenMessageTransportFactory;
import com.lornelix.commons.ssf.SSLServiceConfigInfo;
import com.lornelix.commons.ssf.StringMessageTransportFactory;
import com.lornelix.commons.ssf.TcpService;
import com.lornelix.commons.ssf.TransportFactory;
import com.lornelix.commons.ssf.UnsignedShortLenMessageTransportFactory;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TcpUtil and NetUtil against ssf services on this machine, HttpUtil.doPost to a local HTTP server. */
public class NetworkUtilTest {

    /** An ssf echo service ("ECHO:" + request) of the framing, started and listening. */
    static TcpService echo(TransportFactory factory, SSLServiceConfigInfo ssl) throws Exception {
        TcpService s = new TcpService();
        s.setBindAddr("127.0.0.1");
        s.setPort(TestKeys.freePort());
        s.setTransportFactory(factory);
        s.setSslServiceConfigInfo(ssl);
        // Only byte[] messages are decoded as ASCII; any other message is appended through string
        // concatenation.
        s.setDispatcher(ctx -> c -> {
            Object m = c.getMessage();
            return "ECHO:" + (m instanceof byte[] ? new String((byte[]) m, StandardCharsets.US_ASCII) : m);
        });
        s.start();
        // A connect, closed at once, makes echo return only after the port accepts connections.
        TestKeys.connect(s.getPort()).close();
        return s;
    }

    @Test
    public void tcpUtilFramedSendAndReceive() throws Exception {
        TcpService be = echo(new BigEndianIntLenMessageTransportFactory(), null);
        TcpService us = echo(new UnsignedShortLenMessageTransportFactory(), null);
        TcpService str = echo(new StringMessageTransportFactory(), null);
        try {
            // The host, port, timeout and String form returns the reply as a String.
            assertEquals("ECHO:abc", TcpUtil.sendRecvByBigEndianIntLength("127.0.0.1", be.getPort(), 3000, "abc"));
            // The URL form carries the connect timeout and read timeout as query parameters and
            // works on byte arrays.
            assertArrayEquals("ECHO:url".getBytes(), TcpUtil.sendRecvByBigEndianIntLength(
                    "tcp://127.0.0.1:" + be.getPort() + "?connectTimeout=2000&timeout=3000", "url".getBytes()));
            // the call CcbTrans makes: connect, then a 2-byte length frame each way
            try (Socket s = TcpUtil.connect("127.0.0.1", us.getPort(), 3000)) {
                // connect applies the given timeout as the socket's read timeout, so 3000 shows up
                // in getSoTimeout.
                assertEquals(3000, s.getSoTimeout());
                // Two-byte length frames are what the UnsignedShortLen service decodes.
                assertArrayEquals("ECHO:short".getBytes(), TcpUtil.sendRecvByBigEndianShortIntLength(s, "short".getBytes()));
            }
            assertEquals("ECHO:s2", TcpUtil.sendRecvByBigEndianShortIntLength("127.0.0.1", us.getPort(), 3000, "s2"));
            // The timeout query parameter becomes the read timeout, 4000 here.
            try (Socket s = TcpUtil.connect("tcp://127.0.0.1:" + str.getPort() + "?timeout=4000")) {
                assertEquals(4000, s.getSoTimeout());
                TcpUtil.send(s, "raw".getBytes());
                // The string framing has no length prefix, so the reply is read as whatever bytes
                // become available.
                assertEquals("ECHO:raw", new String(TcpUtil.recvUntilAvailable(s)));
            }
            try (Socket s = NetUtil.connect("127.0.0.1", be.getPort(), 3000)) {
                TcpUtil.sendWithBigEndianIntLength(s, "x".getBytes());
                // The send and the receive are split into two calls on one socket, and each uses a
                // 4-byte big-endian length.
                assertArrayEquals("ECHO:x".getBytes(), TcpUtil.recvByBigEndianIntLength(s));
            }
            // TcpClientConfig takes the host out of the tcp URL.
            assertEquals("127.0.0.1", new TcpClientConfig("tcp://127.0.0.1:1").getHost());
        } finally {
            be.stop();
            us.stop();
            str.stop();
        }
    }

    @Test
    public void netUtilConnectsOverTls() throws Exception {
        SSLServiceConfigInfo ssl = new SSLServiceConfigInfo();
        ssl.setKeyStoreFile(TestKeys.keyStore().getPath());
        ssl.setKeyStoreType("PKCS12");
        ssl.setKeyStorePassword(TestKeys.PASSWORD);
        ssl.setKeyPassword(TestKeys.PASSWORD);
        TcpService tls = echo(new BigEndianIntLenMessageTransportFactory(), ssl);
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(TestKeys.keyStore())) {
                ks.load(in, TestKeys.PASSWORD.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers are built from the server's own key store, so the server's
            // self-signed certificate is trusted.
            tmf.init(ks);
            TrustManager[] tms = tmf.getTrustManagers();
            // The KeyManager[] cast selects the overload that takes key and trust managers; no key
            // managers are given.
            try (Socket s = NetUtil.connectSSL("127.0.0.1", tls.getPort(), 3000, (KeyManager[]) null, tms)) {
                assertArrayEquals("ECHO:tls".getBytes(), TcpUtil.sendRecvByBigEndianIntLength(s, "tls".getBytes()));
            }
            try (Socket s = NetUtil.connectSSL("127.0.0.1", tls.getPort(), 3000)) { // default trust: not our key
                TcpUtil.sendWithBigEndianIntLength(s, "x".getBytes());
                // Reaching this line means the handshake and the write both succeeded under
                // default trust.
                throw new AssertionError("a self-signed key passed the default trust");
            } catch (java.io.IOException expected) {
            }
        } finally {
            tls.stop();
        }
    }

    @Test
    public void httpUtilPostsAForm() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/pay", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // The answer is "method header", then CRLF, then the raw body, for example "POST 101"
            // followed by the encoded form.
            String answer = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Shop") + "\r\n"
                    + new String(body, StandardCharsets.UTF_8);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        http.createContext("/fail", ex -> {
            // A length of -1 sends the 500 status with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            Map<String, Object> form = new LinkedHashMap<>();
            // A non-ASCII value containing a space checks UTF-8 percent-encoding, with the space
            // sent as "+"; the null memo is expected to be sent as an empty "memo=".
            form.put("name", "张 三");
            form.put("amt", 12.5);
            form.put("memo", null);
            // The expected text ends each line with "\n" where the server sent CRLF or nothing, so
            // doPost returns the reply line by line, each followed by "\n".
            assertEquals("POST 101\nname=%E5%BC%A0+%E4%B8%89&amt=12.5&memo=\n",
                    HttpUtil.doPost(base + "/pay", Map.of("X-Shop", "101"), form, "UTF-8"));
            // A list of ready-made pairs is joined with "&"; with null headers, X-Shop is absent
            // and the server writes "null".
            assertEquals("POST null\na=1&b=2\n", HttpUtil.doPost(base + "/pay", null, List.of("a=1", "b=2"), "UTF-8"));
            assertTrue(HttpUtil.doPost(base + "/pay", "raw=1").endsWith("raw=1\n"));
            try {
                // A 500 status must surface as a ServiceException, not as a returned body.
                HttpUtil.doPost(base + "/fail", "x=1");
                throw new AssertionError("an error status");
            } catch (ServiceException expected) {
            }
        } finally {
            http.stop(0);
        }
    }
}

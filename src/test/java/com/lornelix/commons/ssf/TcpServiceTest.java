/*
 * Builds TcpService instances with the ECHO dispatcher on free loopback ports and talks to them
 * over raw sockets, writing each framing's bytes by hand and comparing the exact reply bytes. One
 * test runs five framings under a TcpServiceBootstrap, stops it, checks that the port refuses
 * connections, restarts it, and checks that a second bootstrap over a port in use throws
 * ServerRuntimeException. The second test covers persistent connections, maxConnection, repeated
 * start and stop, TcpConnectionGroup and a full acceptor pool. The third runs a service over TLS
 * from a PKCS12 key store. Every service that is started is stopped in a finally block, which
 * frees its port.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.ServerRuntimeException;
import com.lornelix.commons.TestKeys;
import com.lornelix.commons.comm.HeartbeatPacket;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The ssf TcpService through TcpServiceBootstrap, each framing, persistent connections, limits, TLS. */
public class TcpServiceTest {

    /** Answers "ECHO:" + the text received; a heartbeat is answered with a heartbeat. */
    static final Dispatcher ECHO = context -> ctx -> {
        Object m = ctx.getMessage();
        if (m instanceof HeartbeatPacket) {
            // Returning the heartbeat object itself lets the framing write it back, as in the
            // unsigned-short case where 00 00 comes in and 00 00 goes out.
            return m;
        }
        // Framings may hand the dispatcher either a byte[] or a String, so both are turned into
        // text before the prefix is added.
        String text = m instanceof byte[] ? new String((byte[]) m, StandardCharsets.US_ASCII) : (String) m;
        return "ECHO:" + text;
    };

    static TcpService service(TransportFactory factory, boolean persistent) throws Exception {
        TcpService s = new TcpService();
        // Names the service after its factory class, so the five services in the bootstrap group
        // get different names.
        s.setName(factory.getClass().getSimpleName());
        s.setBindAddr("127.0.0.1");
        s.setPort(TestKeys.freePort());
        s.setReadTimeout(1500);
        s.setPersistent(persistent);
        s.setTransportFactory(factory);
        s.setDispatcher(ECHO);
        return s;
    }

    static byte[] cat(byte[] a, byte[] b) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(a, 0, a.length);
        o.write(b, 0, b.length);
        return o.toByteArray();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        new DataInputStream(in).readFully(b);
        return b;
    }

    static byte[] beFrame(String s) {
        // A 4-byte big-endian length, then ASCII bytes: "hello" gives 00 00 00 05 68 65 6C 6C 6F.
        // s.length() equals the byte count only for ASCII text.
        return cat(ByteBuffer.allocate(4).putInt(s.length()).array(), ascii(s));
    }

    /** One request, one answer of the expected bytes; then the server closes a short connection. */
    static void exchange(int port, byte[] request, byte[] expected, boolean expectClose) throws Exception {
        try (Socket s = TestKeys.connect(port)) {
            s.getOutputStream().write(request);
            reply(s, expected);
            if (expectClose) {
                // A read of -1 means the server closed its side after the one answer, which a
                // non-persistent service is expected to do.
                assertEquals(-1, s.getInputStream().read());
            }
        }
    }

    static void reply(Socket s, byte[] expected) throws IOException {
        // readFully waits for exactly expected.length bytes and throws EOFException if the server
        // closes first, so a short reply can never compare as partly equal.
        assertArrayEquals(expected, read(s.getInputStream(), expected.length));
    }

    /** True when the server closes the socket without an answer. */
    static boolean closedByServer(Socket s) {
        try {
            // -1 is an orderly close with no data; any byte read means the server answered instead
            // of refusing.
            return s.getInputStream().read() == -1;
        } catch (IOException e) {
            return true; // a reset also means closed
        }
    }

    @Test
    public void bootstrapRunsEachFramingAndRestarts() throws Exception {
        TcpService be = service(new BigEndianIntLenMessageTransportFactory(), false);
        TcpService le = service(new LittleEndianIntLenMessageTransportFactory(), false);
        TcpService us = service(new UnsignedShortLenMessageTransportFactory(), false);
        TcpService num = service(new NumberStringLenMessageTransportFactory(), false);
        TcpService str = service(new StringMessageTransportFactory(), false);
        Set<TcpService> group = new LinkedHashSet<>(List.of(be, le, us, num, str));
        TcpServiceBootstrap boot = new TcpServiceBootstrap();
        boot.setServiceGroup(group);
        boot.start();
        try {
            exchange(be.getPort(), beFrame("hello"), beFrame("ECHO:hello"), true);
            // Little-endian framing: the length 5 is sent as 05 00 00 00, and the reply length 10
            // for "ECHO:hello" comes back as 0A 00 00 00.
            exchange(le.getPort(),
                    cat(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(5).array(), ascii("hello")),
                    cat(new byte[]{10, 0, 0, 0}, ascii("ECHO:hello")), true);
            // A two-byte big-endian length: 00 05 goes in and 00 0A comes out for the ten bytes of
            // "ECHO:hello".
            exchange(us.getPort(), cat(new byte[]{0, 5}, ascii("hello")), cat(new byte[]{0, 10}, ascii("ECHO:hello")), true);
            exchange(us.getPort(), new byte[]{0, 0}, new byte[]{0, 0}, true); // heartbeat in, heartbeat out
            // The length is eight decimal digits of text, so 5 is written "00000005" and the
            // answer's 10 is written "00000010".
            exchange(num.getPort(), ascii("00000005hello"), ascii("00000010ECHO:hello"), true);
            // There is no length prefix here, so the text that arrives is taken as one whole
            // message.
            exchange(str.getPort(), ascii("hello"), ascii("ECHO:hello"), true);
        } finally {
            boot.stop();
        }
        // After stop the port must refuse connections; a ConnectException is the passing outcome.
        try (Socket s = new Socket("127.0.0.1", be.getPort())) {
            fail("still listening after stop");
        } catch (ConnectException expected) {
        }
        boot.start(); // the same services start again
        try {
            exchange(be.getPort(), beFrame("again"), beFrame("ECHO:again"), true);
            // a second bootstrap over a port in use refuses to start
            TcpServiceBootstrap clash = new TcpServiceBootstrap();
            // Set.of(be) reuses a service that is already running, so its port is already bound
            // when clash starts it.
            clash.setServiceGroup(Set.of(be));
            try {
                clash.start();
                fail("port in use");
            } catch (ServerRuntimeException expected) {
            }
        } finally {
            boot.stop();
        }
    }

    @Test
    public void persistentConnectionsAndTheLimits() throws Exception {
        TcpService svc = service(new BigEndianIntLenMessageTransportFactory(), true);
        svc.setMaxConnection(2);
        svc.start();
        // The echo exchanges below must still work through a single listener after a double start
        // and an immediate stop and restart.
        svc.start(); // a second start, and a start at once after a stop, leave one listener
        svc.stop();
        svc.start();
        // a and b together reach the maxConnection of 2 set above.
        try (Socket a = TestKeys.connect(svc.getPort()); Socket b = TestKeys.connect(svc.getPort())) {
            for (int i = 0; i < 3; i++) { // many requests on one connection
                a.getOutputStream().write(beFrame("a" + i));
                reply(a, beFrame("ECHO:a" + i));
            }
            b.getOutputStream().write(beFrame("b"));
            reply(b, beFrame("ECHO:b"));
            try (Socket c = TestKeys.connect(svc.getPort())) { // a third connection is over maxConnection
                assertTrue(closedByServer(c));
            }
            // The group wraps the test's own client sockets; close must close both sockets and
            // leave the group empty.
            TcpConnectionGroup group = new TcpConnectionGroup(); // closing a group closes each connection
            group.add(new TcpConnection(a));
            group.add(new TcpConnection(b));
            group.close();
            assertTrue(a.isClosed() && b.isClosed());
            assertEquals(0, group.size());
        } finally {
            svc.stop();
        }

        // The acceptor pool full at its largest size: 256 threads + 1 queued, then the reject policy closes.
        TcpService busy = service(new BigEndianIntLenMessageTransportFactory(), true);
        busy.setAcceptorPoolSize(256);
        busy.setAcceptorQueueSize(1);
        busy.setReadTimeout(300);
        busy.start();
        List<Socket> open = new ArrayList<>();
        try {
            // 257 connections: 256 of them occupy the pool threads and one waits in the queue of
            // size 1.
            for (int i = 0; i < 257; i++) {
                open.add(TestKeys.connect(busy.getPort()));
            }
            // Gives the acceptor time to hand every connection to the pool before the overflow
            // connection arrives.
            Thread.sleep(300);
            try (Socket over = TestKeys.connect(busy.getPort())) {
                // Connection 258 finds both the threads and the queue full and is closed without
                // an answer.
                assertTrue(closedByServer(over));
            }
            Socket first = open.get(0);
            // The first connection holds a pool thread, so it is still served while the pool is
            // saturated.
            first.getOutputStream().write(beFrame("x"));
            reply(first, beFrame("ECHO:x"));
        } finally {
            // Closing the client sockets releases the pool threads before the service is stopped.
            for (Socket s : open) {
                s.close();
            }
            busy.stop();
        }
    }

    @Test
    public void sslServiceFromKeyStore() throws Exception {
        SSLServiceConfigInfo ssl = new SSLServiceConfigInfo();
        ssl.setKeyStoreFile(TestKeys.keyStore().getPath());
        ssl.setKeyStoreType("PKCS12");
        ssl.setKeyStorePassword(TestKeys.PASSWORD);
        ssl.setKeyPassword(TestKeys.PASSWORD);
        TcpService svc = service(new BigEndianIntLenMessageTransportFactory(), false);
        svc.setSslServiceConfigInfo(ssl);
        svc.start();
        try {
            // A plain connect, closed at once, waits until the port is listening before the TLS
            // handshake is attempted.
            TestKeys.connect(svc.getPort()).close(); // wait until it listens
            try (Socket s = TestKeys.sslClient(svc.getPort())) {
                s.getOutputStream().write(beFrame("secret"));
                // Inside the TLS session the request uses the same big-endian framing as in the
                // plain tests.
                reply(s, beFrame("ECHO:secret"));
            }
        } finally {
            svc.stop();
        }
    }
}

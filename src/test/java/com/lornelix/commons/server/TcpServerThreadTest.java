/*
 * Runs the older TCP server classes against real loopback sockets. Each TcpServerThread echoes
 * requests through EchoFactory, with a length framing chosen by the packet supplier.
 * TcpServiceLoader starts, stops, restarts and exits a set of servers and refuses a busy port. The
 * file also covers a TLS server built from a key store and persistent connections. Another case
 * covers SocketPoolOutputStream, which writes on another pooled socket of the same client IP.
 * Framing errors and sizes are checked directly on byte streams.
 */
package com.lornelix.commons.server;

import com.lornelix.commons.MyException;
import com.lornelix.commons.ServerRuntimeException;
import com.lornelix.commons.TestKeys;
import com.lornelix.commons.comm.BigEndianIntLenPacket;
import com.lornelix.commons.comm.EmptyPacketHeader;
import com.lornelix.commons.comm.Handler;
import com.lornelix.commons.comm.HandlerContext;
import com.lornelix.commons.comm.HandlerFactory;
import com.lornelix.commons.comm.LengthFieldBasedPacket;
import com.lornelix.commons.comm.LittleEndianIntLenPacket;
import com.lornelix.commons.comm.Packet;
import com.lornelix.commons.comm.PacketHeader;
import com.lornelix.commons.comm.UnsignedShortLenPacket;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import static com.lornelix.commons.TestKeys.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older server package with each length framing, TLS, the socket pool and TcpServiceLoader. */
public class TcpServerThreadTest {

    /** Packets of one framing; the handler answers "ECHO:" + the request and the service name. */
    static class EchoFactory implements HandlerFactory {
        /**
         * A new packet is taken for every request and every answer, so no packet is shared between
         * calls.
         */
        final Supplier<LengthFieldBasedPacket> packets;

        EchoFactory(Supplier<LengthFieldBasedPacket> packets) {
            this.packets = packets;
        }

        /**
         * The request argument is ignored. The handler echoes the packet it is given, plus the
         * service name from its context.
         */
        public Handler createHandler(Packet request) {
            return (Packet req, HandlerContext ctx) -> {
                LengthFieldBasedPacket resp = packets.get();
                String text = new String(((LengthFieldBasedPacket) req).getContent(), StandardCharsets.US_ASCII);
                resp.setContent(("ECHO:" + text + "@" + ctx.getServiceName()).getBytes(StandardCharsets.US_ASCII));
                return resp;
            };
        }

        public PacketHeader createHeader() {
            // There is no header, so the framing is just the packet's length field.
            return new EmptyPacketHeader();
        }

        public Packet createPacket(PacketHeader header) {
            return packets.get();
        }
    }

    static TcpServerThread server(String name, Supplier<LengthFieldBasedPacket> packets, boolean persistent)
            throws Exception {
        // persistent feeds two constructor flags at once. The loader test passes false, so each
        // connection is closed after one answer.
        return new TcpServerThread(name, "127.0.0.1", TestKeys.freePort(), 1000, 10,
                new TcpClientThread(name, new EchoFactory(packets)), persistent, persistent, true, -1);
    }

    /** Sends one packet of the framing on the socket and returns the answer's text. */
    static String call(Socket s, Supplier<LengthFieldBasedPacket> packets, String text) throws Exception {
        LengthFieldBasedPacket req = packets.get();
        req.setContent(text.getBytes(StandardCharsets.US_ASCII));
        // The request is sent first, then the answer is read from the same socket into a fresh
        // packet.
        req.send(s.getOutputStream());
        LengthFieldBasedPacket resp = packets.get();
        resp.receive(s.getInputStream());
        return new String(resp.getContent(), StandardCharsets.US_ASCII);
    }

    static String callOnce(int port, Supplier<LengthFieldBasedPacket> packets, String text) throws Exception {
        try (Socket s = connect(port)) {
            String answer = call(s, packets, text);
            // read returning -1 means the server closed the connection after answering.
            assertEquals(-1, s.getInputStream().read()); // a short connection is closed after the answer
            return answer;
        }
    }

    @Test
    public void loaderRunsEachFramingAndStopsStartsAndExits() throws Exception {
        TcpServerThread be = server("be", BigEndianIntLenPacket::new, false);
        TcpServerThread le = server("le", LittleEndianIntLenPacket::new, false);
        TcpServerThread us = server("us", UnsignedShortLenPacket::new, false);
        TcpServerThread admin = server("admin", BigEndianIntLenPacket::new, false);
        TcpServiceLoader loader = new TcpServiceLoader();
        loader.setServiceName("loader");
        loader.setServerThreadSet(new LinkedHashSet<>(List.of(be, le, us)));
        loader.setAdminThread(admin);
        // The server port is read from each thread's port field, set when the server was built.
        loader.onStart();
        assertTrue(loader.isRunning());
        assertEquals("ECHO:big@be", callOnce(be.port, BigEndianIntLenPacket::new, "big"));
        assertEquals("ECHO:little@le", callOnce(le.port, LittleEndianIntLenPacket::new, "little"));
        assertEquals("ECHO:short@us", callOnce(us.port, UnsignedShortLenPacket::new, "short"));

        loader.onStop();
        assertFalse(loader.isRunning());
        assertTrue(be.isStop());
        // Starting after a stop reuses the same TcpServerThread objects, and be answers again on
        // its old port.
        loader.onStart(); // the same server threads serve again after a stop
        assertEquals("ECHO:again@be", callOnce(be.port, BigEndianIntLenPacket::new, "again"));
        TcpServiceLoader clash = new TcpServiceLoader(); // a port with a listener is refused
        // be is still listening under the running loader, so this set cannot start. onStart throws
        // ServerRuntimeException and clash stays not running.
        clash.setServerThreadSet(Set.of(server("clash", BigEndianIntLenPacket::new, false), be));
        try {
            clash.onStart();
            throw new AssertionError("port in use");
        } catch (ServerRuntimeException expected) {
            assertFalse(clash.isRunning());
        }

        loader.onExit();
        assertFalse(loader.isRunning());
        // onExit stops the admin thread too, which onStop did not.
        assertTrue(admin.isStop());
    }

    @Test
    public void sslServerThreadFromKeyStore() throws Exception {
        SSLConfigInfo ssl = new SSLConfigInfo();
        ssl.setKeyStoreFile(TestKeys.keyStore().getPath());
        ssl.setKeyStoreType("PKCS12");
        ssl.setKeyStorePassword(TestKeys.PASSWORD);
        ssl.setKeyPassword(TestKeys.PASSWORD);
        int port = TestKeys.freePort();
        SSLTcpServerThread server = new SSLTcpServerThread(ssl, "tls", "127.0.0.1", port, 2000, 10,
                new TcpClientThread("tls", new EchoFactory(BigEndianIntLenPacket::new)));
        // run is called on its own thread, and stop plus join in finally end it within ten
        // seconds.
        Thread t = new Thread(server);
        t.start();
        try {
            // A plain connection, closed at once, only waits until the port accepts.
            connect(port).close(); // wait until it listens
            try (Socket s = TestKeys.sslClient(port)) {
                assertEquals("ECHO:secret@tls", call(s, BigEndianIntLenPacket::new, "secret"));
            }
        } finally {
            server.stop();
            t.join(10000);
        }
    }

    @Test
    public void persistentConnectionsWithTheSocketPool() throws Exception {
        TcpServerThread server = server("pool", BigEndianIntLenPacket::new, true);
        Thread t = new Thread(server);
        t.start();
        try (Socket a = connect(server.port); Socket b = connect(server.port)) {
            for (int i = 0; i < 3; i++) {
                // One socket carries three requests, which shows the persistent connection stays
                // open between answers.
                assertEquals("ECHO:a" + i + "@pool", call(a, BigEndianIntLenPacket::new, "a" + i));
            }
            assertEquals("ECHO:b@pool", call(b, BigEndianIntLenPacket::new, "b"));
        } finally {
            server.stop();
            t.join(10000);
        }

        // A reply whose own socket is gone goes out on another socket of the same client IP.
        try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
             Socket c1 = new Socket("127.0.0.1", ss.getLocalPort());
             Socket c2 = new Socket("127.0.0.1", ss.getLocalPort());
             Socket s1 = ss.accept(); Socket s2 = ss.accept()) {
            TcpConnectionManager manager = new TcpConnectionManager();
            SocketPool pool = manager.addSocket(s1);
            assertTrue(pool == manager.addSocket(s2));
            assertEquals(2, ((Socket[]) pool.toArray(new Socket[0])).length);
            s1.close();
            // s1 is closed, so the write must go out on s2, the pool's other socket.
            new SocketPoolOutputStream(s1, pool).write("hi".getBytes(StandardCharsets.US_ASCII));
            // Accept order need not match connect order, so the client whose local port equals
            // s2's remote port is chosen.
            Socket other = s2.getPort() == c1.getLocalPort() ? c1 : c2;
            other.setSoTimeout(3000);
            assertEquals('h', other.getInputStream().read());
            s2.close();
            try {
                // With both sockets closed, no socket is left to write on, and the write throws
                // IOException.
                new SocketPoolOutputStream(s1, pool).write(1);
                throw new AssertionError("no socket left");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void packetFramingRules() throws Exception {
        UnsignedShortLenPacket p = new UnsignedShortLenPacket();
        try { // a body shorter than its length field
            // The length field 0, 5 announces 5 body bytes, but only 2 follow.
            p.receive(new ByteArrayInputStream(new byte[]{0, 5, 'a', 'b'}));
            throw new AssertionError();
        } catch (MyException expected) {
        }
        BigEndianIntLenPacket big = new BigEndianIntLenPacket();
        try { // over the 10 MiB limit
            // 0x00A00001 is 0xA0 << 16 = 10485760, plus 1, one byte over 10 MiB.
            big.receive(new ByteArrayInputStream(new byte[]{0, (byte) 0xA0, 0, 1}));
            throw new AssertionError();
        } catch (MyException expected) {
        }
        LittleEndianIntLenPacket le = new LittleEndianIntLenPacket();
        // The little-endian field 2, 0, 0, 0 is 2, followed by the body "ok".
        InputStream in = new ByteArrayInputStream(new byte[]{2, 0, 0, 0, 'o', 'k'});
        le.receive(in);
        assertEquals("ok", new String(le.getContent(), StandardCharsets.US_ASCII));
        // The size is the 4-byte length field plus the 2 body bytes, 6.
        assertEquals(6, le.size());
    }
}

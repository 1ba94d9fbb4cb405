/*
 * Runs a TcpClientService against a loopback ServerSocket that plays the remote peer, with
 * big-endian int length framing and a converter that wraps outgoing bodies in angle brackets and
 * upper-cases incoming bytes. The test checks both directions. A Message put on the send queue
 * must reach the peer as a length plus "<ping>". A frame the peer writes must come out of the
 * receive queue as "PONG". The client is started before accept so that accept has a connection to
 * return, and stop sits in finally so it runs even when an assertion fails.
 */
package com.lornelix.commons.ssf;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** TcpClientService sends its send queue and fills its receive queue through a MessageConverter. */
public class TcpClientServiceTest {

    /** A MessageQueue over a JDK queue. */
    static class Queue extends MessageQueueAdapter {
        final LinkedBlockingQueue<Message> q = new LinkedBlockingQueue<>();

        @Override
        public Message receive(int millis) {
            try {
                // A timeout gives null, which callers read as "no message"; an interrupt is folded
                // into the same null.
                return q.poll(millis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return null;
            }
        }

        @Override
        public boolean send(Message msg) {
            // offer on this unbounded LinkedBlockingQueue returns false only once
            // Integer.MAX_VALUE messages are queued.
            return q.offer(msg);
        }
    }

    @Test
    public void sendsAndReceivesThroughQueues() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getLocalPort for the
        // client; the listener binds only to loopback.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // accept gives up after 5 seconds, so a client that never connects fails the test
            // instead of hanging it.
            server.setSoTimeout(5000);
            Queue sendQ = new Queue();
            Queue recvQ = new Queue();
            TcpClientService client = new TcpClientService();
            client.setHost("127.0.0.1");
            client.setPort(server.getLocalPort());
            client.setReceiveTimeout(500);
            client.setTransportFactory(new BigEndianIntLenMessageTransportFactory());
            client.setSendQueue(sendQ);
            client.setRecvQueue(recvQ);
            client.setMessageConverter(new MessageConverter() {
                public Object fromMessage(ServiceContext ctx, Message msg) {
                    // Shapes the outgoing bytes: body "ping" becomes the 6 ASCII bytes of
                    // "<ping>", which the framing then prefixes with the length 6.
                    return ("<" + msg.getBody() + ">").getBytes(StandardCharsets.US_ASCII);
                }

                public Message toMessage(ServiceContext ctx, Object obj) {
                    Message m = new Message();
                    m.setContext(ctx);
                    // Gets the frame body without its length; "pong" becomes "PONG", which proves
                    // the inbound path went through the converter.
                    m.setBody(new String((byte[]) obj, StandardCharsets.US_ASCII).toUpperCase());
                    return m;
                }
            });
            client.start();
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                Message out = new Message();
                out.setBody("ping");
                sendQ.send(out);
                DataInputStream in = new DataInputStream(peer.getInputStream());
                // readInt takes the 4-byte big-endian length first (6 for "<ping>") and sizes the
                // buffer that readFully then fills exactly.
                byte[] got = new byte[in.readInt()];
                in.readFully(got);
                assertEquals("<ping>", new String(got, StandardCharsets.US_ASCII));

                DataOutputStream o = new DataOutputStream(peer.getOutputStream());
                // The reply is framed by hand to match the client's framing: writeInt writes 00 00
                // 00 04, then the 4 body bytes follow.
                o.writeInt(4);
                o.write("pong".getBytes(StandardCharsets.US_ASCII));
                o.flush();
                // Waits up to 5 seconds for the client's reader to decode, convert and enqueue the
                // frame.
                Message in1 = recvQ.receive(5000);
                assertNotNull(in1);
                assertEquals("PONG", in1.getBody());
            } finally {
                client.stop();
            }
        }
    }
}

// Stand-in for the bank's MIS-POS front end that com.lornelix.ccbjhzf talks to over plain TCP:
// each message is a 2-byte big-endian length, a 5-byte TPDU, a 15-byte header and an XML
// document; it answers from the orders its QrHost keeps (pay, query, refund, refund query).
// java ... stubs.ccbpay.BankFrontEnd [port]   (default 9903)
package stubs.ccbpay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class BankFrontEnd implements AutoCloseable {

    static final Charset GBK = Charset.forName("GBK");
    static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private final ServerSocket server;
    private final QrHost host;

    public BankFrontEnd(int port, QrHost host) throws IOException {
        this.host = host;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "bank-front-end");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public QrHost getHost() {
        return host;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "bank-front-end-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(60000);
            DataInputStream in = new DataInputStream(sock.getInputStream());
            DataOutputStream out = new DataOutputStream(sock.getOutputStream());
            while (true) {
                int len;
                try {
                    len = in.readUnsignedShort();
                } catch (IOException eof) {
                    return;
                }
                byte[] msg = new byte[len];
                in.readFully(msg);
                byte[] reply = answer(host, msg);
                out.writeShort(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("bank front end: " + e);
        }
    }

    /** One message body (TPDU + header + XML) to the reply body, answered by the host. */
    static byte[] answer(QrHost host, byte[] msg) {
        if (msg.length < 20) {
            return new byte[0];
        }
        String xml = new String(msg, 20, msg.length - 20, GBK);
        int i = xml.indexOf("?>");
        String doc = host.handle(i >= 0 ? xml.substring(i + 2) : xml);
        byte[] body = (XML_HEAD + doc).getBytes(GBK);
        byte[] reply = new byte[20 + body.length];
        // TPDU with source and destination swapped, then the request's header
        reply[0] = msg[0];
        System.arraycopy(msg, 3, reply, 1, 2);
        System.arraycopy(msg, 1, reply, 3, 2);
        System.arraycopy(msg, 5, reply, 5, 15);
        System.arraycopy(body, 0, reply, 20, body.length);
        return reply;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9903;
        new BankFrontEnd(port, new QrHost());
        System.out.println("bank front end on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}

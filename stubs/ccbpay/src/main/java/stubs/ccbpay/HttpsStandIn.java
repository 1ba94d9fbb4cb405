// Small HTTPS server for the payment stand-ins (GatewayServer, HuiDQServer): one request per
// connection, the request line taken as sent (the gateway's query carries raw XML markup), the
// key from build.sh's server.p12 (certificate for pos-gateway.example and pay.example).
package stubs.ccbpay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Serves one HTTPS request per connection and passes it to the subclass's handle. The constructor
 * loads the PKCS12 key store named by keyStore(), binds the socket and starts a daemon accept
 * thread. That thread gives each connection its own daemon thread, so handle may run on several
 * threads at once. serve reads the request line and headers up to a blank line, then a
 * Content-Length body, and writes the Reply with Connection: close.
 */
public abstract class HttpsStandIn implements AutoCloseable {

    /** The stand-ins' key store; setting "ccbpay.keystore", else target/ccbpay/server.p12. */
    public static File keyStore() {
        return new File(System.getProperty("ccbpay.keystore", "target/ccbpay/server.p12"));
    }

    protected static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    private final SSLServerSocket server;

    protected HttpsStandIn(String address, int port) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore())) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        Thread t = new Thread(this::acceptLoop, getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
    }

    /** Answers one request; target is the request line's path and query as sent. */
    protected abstract Reply handle(String method, String target, byte[] body);

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), getClass().getSimpleName() + "-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(30000);
            InputStream in = sock.getInputStream();
            String requestLine = line(in);
            int length = 0;
            for (String h = line(in); h.length() > 0; h = line(in)) {
                if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            String[] parts = requestLine.split(" ");
            Reply r = parts.length >= 2 ? handle(parts[0], parts[1], body) : new Reply(400, "text/plain", "bad request");
            OutputStream out = sock.getOutputStream();
            out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
                    + "; charset=UTF-8\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (Exception e) {
            System.err.println(getClass().getSimpleName() + ": " + e);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

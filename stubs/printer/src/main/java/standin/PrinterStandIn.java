// Stand-in for a network receipt/label printer (raw TCP port, e.g. 9100) for com.gprinter's
// EthernetPort: it keeps every byte it receives and sends back whatever it is told to.
// Run as a single-file program:  java stubs/printer/src/main/java/standin/PrinterStandIn.java [port] [keepFile]
// stdout: "LISTENING <port>", then "CONNECTED", "RECV <hex>" per chunk received, "CLOSED".
// stdin:  "SEND <hex>" writes those bytes to the connected client.
package standin;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PrinterStandIn {
    private static volatile Socket client;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        OutputStream keep = args.length > 1 ? new FileOutputStream(args[1], true) : null;
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        say("LISTENING " + server.getLocalPort());
        Thread answers = new Thread(PrinterStandIn::answer);
        answers.setDaemon(true);
        answers.start();
        while (true) {
            Socket s = server.accept();
            client = s;
            say("CONNECTED");
            try (InputStream in = s.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (keep != null) {
                        keep.write(buf, 0, n);
                        keep.flush();
                    }
                    say("RECV " + hex(buf, n));
                }
            } catch (IOException e) {
                // client reset: same as a close
            }
            client = null;
            s.close();
            say("CLOSED");
        }
    }

    /** stdin "SEND <hex>" lines go to the connected client; without stdin the stand-in only keeps. */
    private static void answer() {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in))) {
            String line;
            while ((line = r.readLine()) != null) {
                Socket s = client;
                if (line.startsWith("SEND ") && s != null) {
                    s.getOutputStream().write(unhex(line.substring(5).trim()));
                    s.getOutputStream().flush();
                }
            }
        } catch (IOException e) {
            say("ERROR " + e.getMessage());
        }
    }

    private static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private static String hex(byte[] b, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}

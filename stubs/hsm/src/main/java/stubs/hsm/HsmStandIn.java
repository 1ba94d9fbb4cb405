// Stand-in for the network HSM devices that com.lornelix.commons.hsm talks to (Keyou SJL06E/SJJ1214,
// TASS SJJ1310, Westone SJL05): a plain TCP server on this machine that answers each command those
// managers send, in their framing (2-byte big-endian length + body), with a well-formed reply.
// Keys "under the LMK" are 3DES-ECB of the clear key under this stand-in's own test LMK.
package stubs.hsm;

import com.lornelix.commons.crypto.ANSIx919;
import com.lornelix.commons.crypto.ANSIx98;
import com.lornelix.commons.crypto.ANSIx99;
import com.lornelix.commons.crypto.DES;
import com.lornelix.commons.crypto.EcbMac;
import com.lornelix.commons.crypto.SM4;
import com.lornelix.commons.crypto.SM4Utils;
import com.lornelix.commons.crypto.TripleDES;
import com.lornelix.commons.util.ArrayUtil;
import com.lornelix.commons.util.HexDump;

import javax.crypto.Cipher;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/**
 * Which device a request is for is told from the request itself: first byte 0xD1 = Westone SJL05
 * (binary), a Keyou header ("JWSJL06E", "SJJ1214:") = Keyou, anything else = TASS SJJ1310 (empty
 * header). Error replies carry the device's error code: "10" key parity error, "15" bad input data,
 * "20" bad PIN block, "68" unknown command (SJL05: byte 01 unknown command, 03 key parity, 04 data
 * length).
 */
public class HsmStandIn implements Runnable {

    /** The stand-in's local master key (test key, clear). */
    public static final String LMK = "0123456789ABCDEFFEDCBA9876543210";

    private static final String[] KEYOU_HEADERS = {"JWSJL06E", "SJJ1214:"};
    private static final byte[] LMK_BYTES = HexDump.toByteArray(LMK);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ServerSocket server;
    private volatile boolean running = true;

    /** Binds 127.0.0.1:port (0 = any free port). */
    public HsmStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Starts the accept loop in a daemon thread. */
    public HsmStandIn start() {
        Thread t = new Thread(this, "hsm-stand-in-" + getPort());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        running = false;
        server.close();
    }

    public static void main(String[] args) throws IOException {
        HsmStandIn hsm = new HsmStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("HSM stand-in listening on 127.0.0.1:" + hsm.getPort() + " (LMK " + LMK + ")");
        hsm.run();
    }

    /** A clear key (hex) as this stand-in holds it under its LMK, e.g. to seed a manager's ZMK. */
    public static String keyUnderLmk(String clearKeyHex) {
        // The LMK form is computed here by encrypting with the clear test LMK that this class
        // holds. A real HSM keeps its LMK inside the device, so client code has no such shortcut
        // and must have the device itself put a key under its LMK.
        return HexDump.toHexString(lmkEnc(HexDump.toByteArray(clearKeyHex)));
    }

    @Override
    public void run() {
        while (running) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "hsm-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("HSM stand-in accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int len;
                try {
                    len = in.readUnsignedShort();
                } catch (EOFException e) {
                    return;
                }
                byte[] req = new byte[len];
                in.readFully(req);
                byte[] resp = handle(req);
                out.writeShort(resp.length);
                out.write(resp);
                out.flush();
            }
        } catch (IOException e) {
            // client went away
        }
    }

    /** Answers one request body (without its length prefix). */
    public byte[] handle(byte[] req) {
        if (req.length > 0 && (req[0] & 0xFF) == 0xD1) {
            return sjl05(req);
        }
        String s = new String(req, StandardCharsets.ISO_8859_1);
        for (String h : KEYOU_HEADERS) {
            if (s.startsWith(h)) {
                return text(h, s.substring(h.length()), true);
            }
        }
        return text("", s, false);
    }

    private static class CmdError extends Exception {
        final String code;

        CmdError(String code) {
            super(code);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- Keyou / TASS (ASCII)

    private byte[] text(String header, String body, boolean keyou) {
        String cmd = body.length() >= 2 ? body.substring(0, 2) : body;
        String data = body.length() >= 2 ? body.substring(2) : "";
        String rsp = cmd.length() == 2 ? "" + cmd.charAt(0) + next(cmd.charAt(1)) : "ZZ";
        String out;
        try {
            out = "00" + (keyou ? keyou(cmd, data) : tass(cmd, data));
        } catch (CmdError e) {
            out = e.code;
        } catch (Exception e) {
            out = "15";
        }
        return (header + rsp + out).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static char next(char c) {
        return c == '9' ? 'A' : (char) (c + 1);
    }

    private String keyou(String cmd, String d) throws Exception {
        switch (cmd) {
            case "A0":
                return a0(d);
            case "A6":
            case "A8": {
                // type(3) "X"+zmk ... then "X"+key+'X' (double) or key16+'Z' (single)
                char scheme = d.charAt(d.length() - 1);
                String rest = d.substring(3, d.length() - 1);
                byte[] zmk = desKey(rest.substring(1, 33));
                int klen = scheme == 'X' ? 32 : 16;
                String keyHex = rest.substring(rest.length() - klen);
                byte[] key;
                String outKey;
                if ("A6".equals(cmd)) {
                    key = TripleDES.decode(HexDump.toByteArray(keyHex), zmk);
                    checkParity(key);
                    outKey = hex(lmkEnc(key));
                } else {
                    key = desKey(keyHex);
                    outKey = hex(TripleDES.encode(key, zmk));
                }
                return (scheme == 'X' ? "X" : "") + outKey + cv(key);
            }
            case "BA": {
                // PIN padded with F to 9, then 12 account digits
                String pin = d.substring(0, d.length() - 12).replace("F", "");
                return lmkPin(pin, d.substring(d.length() - 12));
            }
            case "JG": {
                // "X"+zpk32, format "01", pan12, PIN under LMK
                byte[] zpk = desKey(d.substring(1, 33));
                String pan12 = d.substring(35, 47);
                String pin = clearPin(d.substring(47), pan12);
                return hex(ANSIx98.encode(pin, pan12 + "0", zpk));
            }
            case "JE": {
                // "X"+zpk32, PIN block 16, format "01", pan12
                byte[] zpk = desKey(d.substring(1, 33));
                String pan12 = d.substring(51, 63);
                return lmkPin(pinFromBlock(d.substring(33, 49), pan12, zpk), pan12);
            }
            case "NG": {
                String pin = clearPin(d.substring(12), d.substring(0, 12));
                return padF(pin, 12);
            }
            case "CC": {
                // "X"+in32 "X"+out32 "12" block16 "01" "01"|"10" pan12 [panOut]
                byte[] in = desKey(d.substring(1, 33));
                byte[] out = desKey(d.substring(34, 66));
                if (!"12".equals(d.substring(66, 68))) {
                    throw new CmdError("15");
                }
                String panIn = d.substring(88, 100);
                String panOut = d.length() > 100 ? last12(d.substring(100)) : panIn;
                String pin = pinFromBlock(d.substring(68, 84), panIn, in);
                return pad2(pin.length()) + hex(ANSIx98.encode(pin, panOut + "0", out)) + d.substring(86, 88);
            }
            case "MS":
            case "MU": {
                // block, key type, key length flag (0 single, 1 double), message type, key, len(4 hex), data
                boolean dbl = d.charAt(2) == '1';
                byte[] key = desKey(dbl ? d.substring(5, 37) : d.substring(4, 20));
                int p = dbl ? 37 : 20;
                byte[] data = HexDump.toByteArray(d.substring(p + 4, p + 4 + 2 * Integer.parseInt(d.substring(p, p + 4), 16)));
                // MS with a double key = X9.19, otherwise X9.9 (single DES, or 3DES for MU)
                return hex("MS".equals(cmd) && dbl ? ANSIx919.mac(key, data) : ANSIx99.mac(key, data));
            }
            case "E0":
                return e0(d);
            case "WI":
                return wi(d);
            case "W9": {
                // "1" key(32|48) "1" "1" len(4 dec) data
                String rest = d.substring(1);
                for (int k : new int[] {32, 48}) {
                    if (rest.length() >= k + 6 && "11".equals(rest.substring(k, k + 2))) {
                        int n = Integer.parseInt(rest.substring(k + 2, k + 6));
                        if (rest.length() == k + 6 + 2 * n) {
                            byte[] key = lmkDec(rest.substring(0, 32));
                            return hex(sm4Mac(key, HexDump.toByteArray(rest.substring(k + 6))));
                        }
                    }
                }
                throw new CmdError("15");
            }
            case "WL": {
                // type(3) "S"+zmk key: zmk and key each 32 hex, either may carry a 16-hex check value
                String rest = d.substring(4);
                byte[] zmk = lmkDec(rest.substring(0, 32));
                int at = rest.length() == 96 || rest.length() == 64 ? rest.length() / 2 : 48;
                if (rest.length() == 80) {
                    byte[] k = SM4.decode(HexDump.toByteArray(rest.substring(32, 64)), zmk);
                    if (sm4Cv(k).equals(rest.substring(64, 80))) {
                        at = 32;
                    }
                }
                byte[] key = SM4.decode(HexDump.toByteArray(rest.substring(at, at + 32)), zmk);
                return hex(lmkEnc(key)) + sm4Cv(key);
            }
            case "W8":
                return w8(d);
            case "WW": {
                // "S" flag(0 clear PIN in / 1 PIN under LMK in) data ";" pan12
                String data = d.substring(2, d.indexOf(';'));
                if (d.charAt(1) == '0') {
                    return "0" + hex(SM4.encode(HexDump.toByteArray(padF(data, 32)), LMK_BYTES));
                }
                return "0" + hex(SM4.decode(HexDump.toByteArray(data), LMK_BYTES));
            }
            case "WX": {
                // "S" flag "S"+key data(32) ";" "01" pan12
                String mid = d.substring(3, d.indexOf(';'));
                byte[] key = lmkDec(mid.substring(0, 32));
                String data = mid.substring(mid.length() - 32);
                String pan = d.substring(d.indexOf(';') + 3) + "0";
                if (d.charAt(1) == '0') {
                    String pin = hex(SM4.decode(HexDump.toByteArray(data), LMK_BYTES));
                    return "0" + hex(SM4Utils.encodePin(pin.substring(0, pin.indexOf('F')), pan, key));
                }
                String pin = SM4Utils.decodePin(HexDump.toByteArray(data), pan, key);
                return "0" + hex(SM4.encode(HexDump.toByteArray(padF(pin + "F", 32)), LMK_BYTES));
            }
            default:
                throw new CmdError("68");
        }
    }

    private String tass(String cmd, String d) throws Exception {
        switch (cmd) {
            case "A0":
                return a0(d);
            case "MS": {
                // scheme, padding, key type (1 double / 0 single), mode, key, len(4 hex), data
                boolean dbl = d.charAt(2) == '1';
                int p = dbl ? 36 : 20;
                byte[] key = desKey(d.substring(4, p));
                byte[] data = HexDump.toByteArray(d.substring(p + 4, p + 4 + 2 * Integer.parseInt(d.substring(p, p + 4), 16)));
                return hex(dbl ? ANSIx919.mac(key, data) : ANSIx99.mac(key, data));
            }
            case "E0":
                return e0(d);
            case "TW": {
                // "01" "000" "X" 16 zeros, len(4 hex) key bytes, "99", len(4 dec) private key bytes
                int n = Integer.parseInt(d.substring(22, 26), 16);
                byte[] enc = d.substring(26, 26 + n).getBytes(StandardCharsets.ISO_8859_1);
                int p = 26 + n + 2;
                int m = Integer.parseInt(d.substring(p, p + 4));
                byte[] pri = d.substring(p + 4, p + 4 + m).getBytes(StandardCharsets.ISO_8859_1);
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, privateKeyUnderLmk(pri));
                byte[] key = c.doFinal(enc);
                checkParity(key);
                return "X" + hex(lmkEnc(key)) + cv(key);
            }
            case "EI": {
                // mode "2", key size, public key encoding "01"
                int bits = Integer.parseInt(d.substring(1, d.length() - 2));
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(bits);
                KeyPair kp = g.generateKeyPair();
                RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
                byte[] body = concat(derInt(pub.getModulus()), derInt(pub.getPublicExponent()));
                byte[] der = concat(new byte[] {0x30}, derLen(body.length), body);
                byte[] pkcs8 = kp.getPrivate().getEncoded();
                byte[] pri = lmkEnc(ArrayUtil.rightPadToMultiOf8Bytes(concat(new byte[] {(byte) (pkcs8.length >> 8), (byte) pkcs8.length}, pkcs8)));
                return new String(der, StandardCharsets.ISO_8859_1) + pad4(pri.length)
                        + new String(pri, StandardCharsets.ISO_8859_1);
            }
            default:
                throw new CmdError("68");
        }
    }

    /** A0 (Keyou and TASS): mode, type(3), scheme X|Z, "X"+zmk32, scheme. */
    private String a0(String d) throws CmdError {
        char scheme = d.charAt(4);
        byte[] zmk = desKey(d.substring(6, 38));
        byte[] key = newDesKey(scheme == 'X' ? 16 : 8);
        String kz = hex(TripleDES.encode(key, zmk));
        if (scheme == 'X') {
            return "X" + hex(lmkEnc(key)) + "X" + kz + cv(key);
        }
        return hex(lmkEnc(key)) + kz + cv(key);
    }

    /** E0 (Keyou and TASS share the field positions): [1] 0 encrypt / 1 decrypt, key at 5..37, len(3 hex) at 45. */
    private String e0(String d) throws CmdError {
        byte[] key = desKey(d.substring(5, 37));
        int n = Integer.parseInt(d.substring(45, 48), 16);
        byte[] data = HexDump.toByteArray(d.substring(48, 48 + 2 * n));
        if (n % 8 != 0) {
            throw new CmdError("15");
        }
        byte[] out = d.charAt(1) == '0' ? TripleDES.encode(data, key) : TripleDES.decode(data, key);
        return "0" + String.format("%03X", out.length) + hex(out);
    }

    /** WI: "1" usage(3) "S" parent key(32) -> SM4 key under LMK and under the parent. */
    private String wi(String d) {
        byte[] parent = lmkDec(d.substring(5, 37));
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return "S" + hex(lmkEnc(key)) + "S" + hex(SM4.encode(key, parent)) + sm4Cv(key);
    }

    /** W8: PIN translation between 3DES (1) and SM4 (2) PIN blocks. */
    private String w8(String d) throws CmdError {
        char algIn = d.charAt(0);
        char algOut = d.charAt(1);
        int blockLen = algIn == '1' ? 16 : 32;
        int tail = 4 + blockLen + 24;
        String keys = d.substring(2, d.length() - tail);
        String t = d.substring(d.length() - tail);
        int p = algIn == '1' ? 1 : 0;
        byte[] in = lmkDec(keys.substring(p, p + 32));
        p += keyLen(keys, p, algIn == '2');
        p += algOut == '1' ? 1 : 0;
        byte[] out = lmkDec(keys.substring(p, p + 32));
        if (algIn == '1') {
            checkParity(in);
        }
        if (algOut == '1') {
            checkParity(out);
        }
        String block = t.substring(4, 4 + blockLen);
        String panIn = t.substring(4 + blockLen, 16 + blockLen) + "0";
        String panOut = t.substring(16 + blockLen) + "0";
        String pin = algIn == '1' ? pinFromBlock(block, panIn.substring(0, 12), in)
                : SM4Utils.decodePin(HexDump.toByteArray(block), panIn, in);
        return algOut == '1' ? hex(ANSIx98.encode(pin, panOut, out)) : hex(SM4Utils.encodePin(pin, panOut, out));
    }

    // ---------------------------------------------------------------- Westone SJL05 (binary)

    private byte[] sjl05(byte[] r) {
        try {
            return concat(new byte[] {'A'}, sjl05Cmd(r));
        } catch (CmdError e) {
            // key parity errors are code 03 on this device
            return new byte[] {'E', (byte) ("10".equals(e.code) ? 0x03 : Integer.parseInt(e.code, 16))};
        } catch (RuntimeException e) {
            return new byte[] {'E', 0x04};
        }
    }

    private byte[] sjl05Cmd(byte[] r) throws CmdError {
        int cmd = r[1] & 0xFF;
        switch (cmd) {
            case 0x02:
            case 0x04: {
                // key length, flag, FFFF, type, zmk 16, key 16, check method, [check value 8]
                int klen = r[2] & 0xFF;
                byte[] zmk = lmkDecKey(Arrays.copyOfRange(r, 7, 23));
                byte[] keyIn = Arrays.copyOfRange(r, 23, 23 + klen);
                byte[] key = cmd == 0x02 ? TripleDES.decode(keyIn, zmk) : lmkDecKey(keyIn);
                checkParity(key);
                byte[] cvIn = Arrays.copyOfRange(r, 40, r.length);
                if (cvIn.length == 8 && !Arrays.equals(cvIn, HexDump.toByteArray(cv(key)))) {
                    throw new CmdError("03");
                }
                byte[] out = cmd == 0x02 ? lmkEnc(key) : TripleDES.encode(key, zmk);
                return concat(new byte[] {(byte) klen}, out, HexDump.toByteArray(cv(key)));
            }
            case 0x06: {
                // key length, key type
                byte[] key = newDesKey(r[2] & 0xFF);
                return concat(new byte[] {(byte) key.length}, lmkEnc(key), HexDump.toByteArray(cv(key)));
            }
            case 0x12:
            case 0x14: {
                // algorithm, key 16, length(2), data
                byte[] key = lmkDecKey(Arrays.copyOfRange(r, 3, 19));
                int n = ((r[19] & 0xFF) << 8) | (r[20] & 0xFF);
                byte[] data = Arrays.copyOfRange(r, 21, 21 + n);
                if (n % 8 != 0 || r.length != 21 + n) {
                    throw new CmdError("04");
                }
                byte[] out = cmd == 0x12 ? TripleDES.encode(data, key) : TripleDES.decode(data, key);
                return concat(new byte[] {(byte) (out.length >> 8), (byte) out.length}, out);
            }
            case 0x22: {
                // 16, key 16, format, PIN length, PIN, PAN
                byte[] key = lmkDecKey(Arrays.copyOfRange(r, 3, 19));
                int n = r[20] & 0xFF;
                String pin = new String(r, 21, n, StandardCharsets.ISO_8859_1);
                String pan = new String(r, 21 + n, r.length - 21 - n, StandardCharsets.ISO_8859_1);
                return ANSIx98.encode(pin, pan, key);
            }
            case 0x24: {
                // 16, in 16, 16, out 16, 1, 1, block 8, panIn ";" panOut ";"
                byte[] in = lmkDecKey(Arrays.copyOfRange(r, 3, 19));
                byte[] out = lmkDecKey(Arrays.copyOfRange(r, 20, 36));
                String[] pans = new String(r, 46, r.length - 46, StandardCharsets.ISO_8859_1).split(";");
                String pin = ANSIx98.decode(Arrays.copyOfRange(r, 38, 46), pans[0], in);
                return ANSIx98.encode(pin, pans[1], out);
            }
            case 0x26: {
                // 16, key 16, format, block 8, card number
                byte[] key = lmkDecKey(Arrays.copyOfRange(r, 3, 19));
                String pan = new String(r, 28, r.length - 28, StandardCharsets.ISO_8859_1);
                String pin = ANSIx98.decode(Arrays.copyOfRange(r, 20, 28), pan, key);
                return concat(new byte[] {(byte) pin.length()}, pin.getBytes(StandardCharsets.ISO_8859_1));
            }
            case 0x32: {
                // mode (1 xor-encrypt, 2 X9.9, 3 X9.19, 4 ECB), key length, key, iv 8, length(2), data
                int mode = r[2];
                int klen = r[3] & 0xFF;
                byte[] key = lmkDecKey(Arrays.copyOfRange(r, 4, 4 + klen));
                int p = 4 + klen + 8;
                int n = ((r[p] & 0xFF) << 8) | (r[p + 1] & 0xFF);
                byte[] data = Arrays.copyOfRange(r, p + 2, p + 2 + n);
                switch (mode) {
                    case 1:
                        return ANSIx99.mac(key, ArrayUtil.xorPer8Bytes(data));
                    case 2:
                        return ANSIx99.mac(key, data);
                    case 3:
                        return ANSIx919.mac(key, data);
                    case 4:
                        // the device's raw block: its first 4 bytes are the ECB MAC
                        return Arrays.copyOf(HexDump.toByteArray(new String(EcbMac.mac(data, key),
                                StandardCharsets.ISO_8859_1)), 8);
                    default:
                        throw new CmdError("01");
                }
            }
            default:
                throw new CmdError("01");
        }
    }

    // ---------------------------------------------------------------- keys and PINs

    private static byte[] lmkEnc(byte[] clear) {
        return TripleDES.encode(clear, LMK_BYTES);
    }

    private static byte[] lmkDec(String hex) {
        return TripleDES.decode(HexDump.toByteArray(hex), LMK_BYTES);
    }

    /** A DES/3DES key under the LMK, checked for odd parity. */
    private static byte[] desKey(String hex) throws CmdError {
        return lmkDecKey(HexDump.toByteArray(hex));
    }

    private static byte[] lmkDecKey(byte[] cipher) throws CmdError {
        byte[] key = TripleDES.decode(cipher, LMK_BYTES);
        checkParity(key);
        return key;
    }

    private static void checkParity(byte[] key) throws CmdError {
        for (byte b : key) {
            if (Integer.bitCount(b & 0xFF) % 2 == 0) {
                throw new CmdError("10");
            }
        }
    }

    private static byte[] newDesKey(int len) {
        byte[] key = new byte[len];
        RANDOM.nextBytes(key);
        for (int i = 0; i < len; i++) {
            if (Integer.bitCount(key[i] & 0xFF) % 2 == 0) {
                key[i] ^= 1;
            }
        }
        return key;
    }

    /** A key field is 32 hex, or 48 when the 16 after it are the key's own check value. */
    private static int keyLen(String s, int from, boolean sm4) {
        if (s.length() >= from + 48) {
            byte[] k = lmkDec(s.substring(from, from + 32));
            if ((sm4 ? sm4Cv(k) : cv(k)).equals(s.substring(from + 32, from + 48))) {
                return 48;
            }
        }
        return 32;
    }

    /** Check value: the key over 8 zero bytes, 16 hex. */
    private static String cv(byte[] key) {
        return hex(key.length == 8 ? DES.encode(new byte[8], key) : TripleDES.encode(new byte[8], key));
    }

    private static String sm4Cv(byte[] key) {
        return hex(SM4.encode(new byte[16], key)).substring(0, 16);
    }

    /** SM4 CBC-MAC, data zero-padded to 16 bytes. */
    private static byte[] sm4Mac(byte[] key, byte[] data) {
        byte[] block = new byte[16];
        for (int off = 0; off < data.length; off += 16) {
            for (int i = 0; i < 16 && off + i < data.length; i++) {
                block[i] ^= data[off + i];
            }
            block = SM4.encode(block, key);
        }
        return block;
    }

    /** PIN under the LMK: a length digit, then each digit shifted by digits drawn from the account. */
    private static String lmkPin(String pin, String pan12) {
        String mask = mask(pan12);
        StringBuilder sb = new StringBuilder().append(Integer.toHexString(pin.length()).toUpperCase());
        for (int i = 0; i < pin.length(); i++) {
            sb.append((char) ('0' + (pin.charAt(i) - '0' + mask.charAt(i) - '0') % 10));
        }
        return sb.toString();
    }

    private static String clearPin(String lmkPin, String pan12) throws CmdError {
        int n = Character.digit(lmkPin.charAt(0), 16);
        if (n < 4 || lmkPin.length() < n + 1) {
            throw new CmdError("20");
        }
        String mask = mask(pan12);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + (lmkPin.charAt(i + 1) - '0' + 10 - (mask.charAt(i) - '0')) % 10));
        }
        return sb.toString();
    }

    private static String mask(String pan12) {
        StringBuilder sb = new StringBuilder();
        for (byte b : TripleDES.encode(HexDump.toByteArray("0000" + pan12), LMK_BYTES)) {
            sb.append((b & 0xFF) % 10);
        }
        return sb.append(sb).toString();
    }

    private static String pinFromBlock(String block, String pan12, byte[] key) throws CmdError {
        String pin = ANSIx98.decode(HexDump.toByteArray(block), pan12 + "0", key);
        if (pin.length() < 4 || !pin.matches("[0-9]+")) {
            throw new CmdError("20");
        }
        return pin;
    }

    private static PrivateKey privateKeyUnderLmk(byte[] cipher) throws Exception {
        byte[] b = TripleDES.decode(cipher, LMK_BYTES);
        int n = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOfRange(b, 2, 2 + n)));
    }

    private static byte[] derInt(BigInteger v) {
        byte[] b = v.toByteArray();
        return concat(new byte[] {0x02}, derLen(b.length), b);
    }

    /** Long-form DER length (the SJJ1310 manager expects 0x81/0x82 forms for the key and modulus). */
    private static byte[] derLen(int n) {
        if (n < 0x80) {
            return new byte[] {(byte) n};
        }
        if (n < 0x100) {
            return new byte[] {(byte) 0x81, (byte) n};
        }
        return new byte[] {(byte) 0x82, (byte) (n >> 8), (byte) n};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] b) {
        return HexDump.toHexString(b);
    }

    private static String padF(String s, int len) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len) {
            sb.append('F');
        }
        return sb.toString();
    }

    private static String pad2(int n) {
        return n < 10 ? "0" + n : "" + n;
    }

    private static String pad4(int n) {
        return String.format("%04d", n);
    }

    private static String last12(String pan) {
        return pan.substring(pan.length() - 13, pan.length() - 1);
    }
}

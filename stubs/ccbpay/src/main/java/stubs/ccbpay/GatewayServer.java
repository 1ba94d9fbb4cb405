// Stand-in for the bank's internet POS gateway (https://pos-gateway.example:443/CCBIS/InternetPosServlet)
// that com.lornelix.trans / utils.QrTransUtils call with an HTTPS GET: it checks the PKCS#7
// signature in SIGN_INFO over the POS_PKG text and that the signer is the terminal in POS_NO,
// unpacks POS_PKG (Base64 of 2-byte length + TPDU + header + XML), answers from its QrHost and
// sends the reply back the same way in <POS_PKG>; a refused request gets TITLE / RETURN_CODE /
// RETURN_MSG and no POS_PKG. /CCBIS/QrPay?order=..&code=.. is the customer paying a merchant QR.
// java ... stubs.ccbpay.GatewayServer [port]   (default 443 on 127.0.0.1)
package stubs.ccbpay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;

/**
 * Checks a signed, framed payment message sent in the query string and answers it from a shared
 * QrHost; /CCBIS/QrPay instead marks a waiting order paid. For /CCBIS/InternetPosServlet with
 * TXCODE IP1003 and CHANNEL_ID 10, the PKCS#7 signature in SIGN_INFO must verify over the POS_PKG
 * text, and its first signer must be CN= plus POS_NO. The decoded package's 2-byte length must
 * equal the rest and be at least 20. BankFrontEnd.answer then replies, re-framed and
 * Base64-encoded, and refusals still get status 200.
 */
public class GatewayServer extends HttpsStandIn {

    private final QrHost host;

    public GatewayServer(int port, QrHost host) throws IOException {
        super("127.0.0.1", port);
        this.host = host;
    }

    @Override
    protected Reply handle(String method, String target, byte[] body) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = query(q < 0 ? "" : target.substring(q + 1));
        if (path.equals("/CCBIS/QrPay")) {
            boolean ok = host.payQr(params.getOrDefault("order", ""), params.getOrDefault("code", ""));
            return new Reply(ok ? 200 : 404, "text/plain", ok ? "paid" : "no such order");
        }
        if (!path.equals("/CCBIS/InternetPosServlet") || !"IP1003".equals(params.get("TXCODE"))) {
            return new Reply(404, "text/plain", "not found");
        }
        String xml = params.getOrDefault("xmlstr", "");
        String sn = QrHost.tag(xml, "REQUEST_SN");
        if (!"10".equals(params.get("CHANNEL_ID"))) {
            return refuse(sn, "E1001", "不支持的渠道");
        }
        String posNo = QrHost.tag(xml, "POS_NO");
        String pkg = QrHost.tag(xml, "POS_PKG");
        String sign = QrHost.tag(xml, "SIGN_INFO");
        if (pkg.isEmpty() || sign.isEmpty()) {
            return refuse(sn, "E1002", "报文不完整");
        }
        try {
            PKCS7 p7 = new PKCS7(Base64.getDecoder().decode(sign));
            SignerInfo[] signers = p7.verify(pkg.getBytes(StandardCharsets.US_ASCII));
            X509Certificate cert = signers == null ? null : signers[0].getCertificate(p7);
            if (cert == null || !cert.getSubjectX500Principal().getName().equals("CN=" + posNo)) {
                return refuse(sn, "E2001", "验签失败");
            }
        } catch (Exception e) {
            return refuse(sn, "E2001", "验签失败");
        }
        byte[] plain;
        try {
            plain = Base64.getDecoder().decode(pkg);
        } catch (IllegalArgumentException e) {
            return refuse(sn, "E1002", "报文不完整");
        }
        int len = plain.length >= 2 ? ((plain[0] & 0xFF) << 8 | (plain[1] & 0xFF)) : -1;
        if (len < 20 || len != plain.length - 2) {
            return refuse(sn, "E1003", "报文长度错误");
        }
        byte[] msg = new byte[len];
        System.arraycopy(plain, 2, msg, 0, len);
        byte[] reply = BankFrontEnd.answer(host, msg);
        byte[] framed = new byte[reply.length + 2];
        framed[0] = (byte) (reply.length >> 8);
        framed[1] = (byte) reply.length;
        System.arraycopy(reply, 0, framed, 2, reply.length);
        return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TX><REQUEST_SN>" + sn
                + "</REQUEST_SN><RETURN_CODE>000000</RETURN_CODE><POS_PKG>"
                + Base64.getEncoder().encodeToString(framed) + "</POS_PKG></TX>");
    }

    private static Reply refuse(String sn, String code, String msg) {
        return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TX><REQUEST_SN>" + sn
                + "</REQUEST_SN><TITLE>交易失败</TITLE><RETURN_CODE>" + code + "</RETURN_CODE><RETURN_MSG>" + msg
                + "</RETURN_MSG></TX>");
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : q.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                try {
                    m.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    m.put(p.substring(0, i), p.substring(i + 1));
                }
            }
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        new GatewayServer(port, new QrHost());
        System.out.println("QR gateway on https://127.0.0.1:" + port + " (pos-gateway.example)");
        Thread.currentThread().join();
    }
}

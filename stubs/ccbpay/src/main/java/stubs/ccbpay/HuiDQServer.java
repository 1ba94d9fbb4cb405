// Stand-in for the HuiDQ aggregated-payment platform (https://pay.example/hydra/api/requestHandler)
// that com.lornelix.trans.HuiDQTranPro signs for and connect.HuiDQConnect posts to: JSON in,
// {"msgname":..,"cont":{..,"sign":..}}; it checks the MD5 sign with the merchant's key (sorted
// non-empty fields, URL-encoded values, key appended), keeps the orders it is sent and answers
// {"result":{"rspcode":..,"rspdesc":..},"cont":{..}}. Byte arrays in the JSON are read as text.
// java ... stubs.ccbpay.HuiDQServer [port] [signKey]   (default 443 on 127.0.0.2)
package stubs.ccbpay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Accepts JSON POSTs to /hydra/api/requestHandler, checks their MD5 sign and keeps paid orders in
 * memory, keyed by merchant order number. sign sorts the cont keys, skipping sign, charset,
 * sign_type, verificationCode, empty values and, for posSwipingCardNotify, order. It joins them as
 * key=URL-encoded value with &, appends signKey and hex-encodes the digest.
 * posNoLoginPayUnionOrder records a SUCC order only for a new, non-empty number, a positive
 * total_fee and an auth code that QrHost.channel recognises. posNoLoginQueryUnionOrder returns a
 * stored order. Every reply except a wrong path or method has HTTP 200 with rspcode 0 or -1.
 */
public class HuiDQServer extends HttpsStandIn {

    /** One consumed order. */
    public static class Order {
        public String orderNo, authCode, totalFee, checkNo, batch, terminal, payStatus;
    }

    private final String signKey;
    private final Map<String, Order> orders = new LinkedHashMap<>();

    public HuiDQServer(int port, String signKey) throws IOException {
        super("127.0.0.2", port);
        this.signKey = signKey;
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    @Override
    protected synchronized Reply handle(String method, String target, byte[] body) {
        if (!"POST".equals(method) || !target.startsWith("/hydra/api/requestHandler")) {
            return new Reply(404, "application/json", result("-1", "not found", null));
        }
        JSONObject req;
        try {
            req = JSONObject.fromObject(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return new Reply(200, "application/json", result("-1", "报文格式错误", null));
        }
        String msgname = req.optString("msgname");
        JSONObject cont = req.optJSONObject("cont");
        if (cont == null || cont.isNullObject() || !cont.optString("sign").equals(sign(cont, msgname))) {
            return new Reply(200, "application/json", result("-1", "签名错误", null));
        }
        JSONObject out = new JSONObject();
        switch (msgname) {
            case "posNoLoginPayUnionOrder": {
                Order o = new Order();
                o.orderNo = text(cont, "merchant_order_no");
                o.authCode = text(cont, "auth_code");
                o.totalFee = text(cont, "total_fee");
                o.checkNo = text(cont, "check_no");
                o.batch = text(cont, "batch");
                o.terminal = text(cont, "terminal_number");
                if (o.orderNo.isEmpty() || orders.containsKey(o.orderNo)) {
                    return new Reply(200, "application/json", result("-1", "订单号重复", null));
                }
                try {
                    if (new BigDecimal(o.totalFee).signum() <= 0 || QrHost.channel(o.authCode).isEmpty()) {
                        return new Reply(200, "application/json", result("-1", "付款码或金额无效", null));
                    }
                } catch (NumberFormatException e) {
                    return new Reply(200, "application/json", result("-1", "金额格式错误", null));
                }
                o.payStatus = "SUCC";
                orders.put(o.orderNo, o);
                out.put("merchant_order_no", o.orderNo);
                out.put("pay_status", o.payStatus);
                out.put("total_fee", o.totalFee);
                out.put("return_amount", "0.00");
                return new Reply(200, "application/json", result("0", "成功", out));
            }
            case "posNoLoginQueryUnionOrder": {
                Order o = orders.get(text(cont, "merchant_order_no"));
                if (o == null) {
                    return new Reply(200, "application/json", result("-1", "订单不存在", null));
                }
                out.put("merchant_order_no", o.orderNo);
                out.put("pay_status", o.payStatus);
                out.put("total_fee", o.totalFee);
                return new Reply(200, "application/json", result("0", "成功", out));
            }
            default:
                return new Reply(200, "application/json", result("-1", "不支持的方法:" + msgname, null));
        }
    }

    /** The sign the platform expects for these fields. */
    String sign(JSONObject cont, String msgname) {
        List<String> keys = new ArrayList<>();
        for (Iterator<?> it = cont.keys(); it.hasNext(); ) {
            String k = (String) it.next();
            if (k.equals("sign") || k.equals("charset") || k.equals("sign_type") || k.equals("verificationCode")
                    || ("posSwipingCardNotify".equals(msgname) && k.equals("order")) || cont.getString(k).isEmpty()) {
                continue;
            }
            keys.add(k);
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        try {
            for (String k : keys) {
                sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(URLEncoder.encode(cont.getString(k), "UTF-8"));
            }
            byte[] d = MessageDigest.getInstance("MD5").digest((sb + signKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (UnsupportedEncodingException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field as text; a byte array (how the terminal sends some fields) up to its first 0. */
    static String text(JSONObject o, String key) {
        Object v = o.opt(key);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            byte[] b = new byte[a.size()];
            int n = 0;
            while (n < b.length && a.getInt(n) != 0) {
                b[n] = (byte) a.getInt(n);
                n++;
            }
            return new String(b, 0, n, java.nio.charset.Charset.forName("GBK"));
        }
        return v == null ? "" : String.valueOf(v);
    }

    private static String result(String code, String desc, JSONObject cont) {
        JSONObject r = new JSONObject();
        JSONObject res = new JSONObject();
        res.put("rspcode", code);
        res.put("rspdesc", desc);
        r.put("result", res);
        if (cont != null) {
            r.put("cont", cont);
        }
        return r.toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        new HuiDQServer(port, args.length > 1 ? args[1] : "HDQ-STANDIN-KEY-2024");
        System.out.println("HuiDQ platform on https://127.0.0.2:" + port + " (pay.example)");
        Thread.currentThread().join();
    }
}

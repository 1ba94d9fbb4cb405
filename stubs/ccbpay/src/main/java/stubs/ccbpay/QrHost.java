// Stand-in for the bank's QR-payment host behind both the MIS-POS front end (BankFrontEnd, TCP)
// and the internet POS gateway (GatewayServer, HTTPS): it keeps the orders it is sent and answers
// the XML transactions pay POSJHZF01, order query POSJHZF07, refund POSJHZF05, merchant QR order
// AP101DP01 and order/refund query P12915022 from them.
package stubs.ccbpay;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps orders in memory by order id and answers XML transaction documents against them. Its
 * public methods are synchronized, so the TCP and HTTPS front ends can share one instance. handle
 * chooses the operation by transaction_id, fills an ordered field map through fail or complete,
 * and writes each field as a CDATA element; a NumberFormatException clears the map and reports
 * code 13. pay records a paid order at once, while qrOrder records an unpaid one that payQr later
 * marks paid. refund sums refunds per order and refuses duplicate numbers or totals above the
 * amount, and specialQuery reports either the order state or one refund. Payments and refunds draw
 * reference numbers from one counter, and tag reads values with a regex, taking the first matching
 * element.
 */
public class QrHost {

    /** One order: a paid customer-code sale, or a merchant QR order waiting to be paid. */
    public static class Order {
        public String id, merchant, terminal, batch, trace, code, channel, refNo, date, time;
        public BigDecimal amount, refunded = BigDecimal.ZERO;
        public boolean paid;
        public final Map<String, Refund> refunds = new LinkedHashMap<>();
    }

    public static class Refund {
        public String no, refNo, date, time;
        public BigDecimal amount;
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextRef = 100000000001L;

    public synchronized Order order(String id) {
        return orders.get(id);
    }

    /** The customer's app scanning a merchant QR: pays the waiting order. */
    public synchronized boolean payQr(String id, String code) {
        Order o = orders.get(id);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        o.code = code;
        o.channel = channel(code);
        stamp(o);
        return true;
    }

    /** Answers one request document (the XML after the 20-byte header) with a response document. */
    public synchronized String handle(String xml) {
        String txn = tag(xml, "transaction_id");
        Map<String, String> r = new LinkedHashMap<>();
        try {
            switch (txn) {
                case "POSJHZF01": pay(xml, r); break;
                case "POSJHZF07": query(xml, r); break;
                case "POSJHZF05": refund(xml, r); break;
                case "AP101DP01": qrOrder(xml, r); break;
                case "P12915022": specialQuery(xml, r); break;
                default: fail(r, "12", "XNAAP101JH01", "不支持的交易");
            }
        } catch (NumberFormatException e) {
            r.clear();
            fail(r, "13", "XNAAP101JH01", "金额格式错误");
        }
        StringBuilder sb = new StringBuilder("<Transaction><Transaction_Header><transaction_id>")
                .append(txn).append("</transaction_id></Transaction_Header><Transaction_Body><response>");
        for (Map.Entry<String, String> e : r.entrySet()) {
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue() == null ? "" : e.getValue())
                    .append("]]></").append(e.getKey()).append('>');
        }
        return sb.append("</response></Transaction_Body></Transaction>").toString();
    }

    private void pay(String xml, Map<String, String> r) {
        String id = tag(xml, "OnLn_Py_Txn_Ordr_ID");
        String code = tag(xml, "S2P_Code");
        BigDecimal amt = new BigDecimal(tag(xml, "Ahn_TxnAmt"));
        if (orders.containsKey(id)) {
            fail(r, "94", "ZBLAP101AL02", "订单号重复");
            return;
        }
        if (!code.matches("\\d{16,24}") || channel(code).isEmpty()) {
            fail(r, "55", "ZBLAP101YL01", "付款码无效");
            return;
        }
        if (amt.signum() <= 0) {
            fail(r, "13", "XNAAP101JH01", "金额无效");
            return;
        }
        Order o = newOrder(xml, id, amt);
        o.code = code;
        o.channel = channel(code);
        o.paid = true;
        stamp(o);
        orders.put(id, o);
        complete(r, o, "交易成功");
    }

    private void qrOrder(String xml, Map<String, String> r) {
        String id = tag(xml, "OnLn_Py_Txn_Ordr_ID");
        if (orders.containsKey(id)) {
            fail(r, "94", "ZBLAP101AL02", "订单号重复");
            return;
        }
        Order o = newOrder(xml, id, new BigDecimal(tag(xml, "Ahn_TxnAmt")));
        orders.put(id, o);
        complete(r, o, "下单成功");
        r.put("Mrch_url", "https://pos-gateway.example/CCBIS/QrPay?order=" + id);
    }

    private void query(String xml, Map<String, String> r) {
        Order o = orders.get(tag(xml, "OnLn_Py_Txn_Ordr_ID"));
        if (o == null) {
            fail(r, "25", "YDCA02910001", "原交易不存在");
            return;
        }
        complete(r, o, o.paid ? "交易成功" : "等待支付");
    }

    private void refund(String xml, Map<String, String> r) {
        Order o = orders.get(tag(xml, "OnLn_Py_Txn_Ordr_ID"));
        String no = tag(xml, "out_request_no");
        BigDecimal amt = new BigDecimal(tag(xml, "Ahn_TxnAmt"));
        if (o == null || !o.paid) {
            fail(r, "25", "YDCA02910001", "原交易不存在");
        } else if (o.refunds.containsKey(no)) {
            fail(r, "94", "ZBLAP101AL02", "退款单号重复");
        } else if (amt.signum() <= 0 || o.refunded.add(amt).compareTo(o.amount) > 0) {
            fail(r, "61", "ZNAAP101AL03", "退款金额超过可退金额");
        } else {
            Refund f = new Refund();
            f.no = no;
            f.amount = amt;
            f.refNo = String.valueOf(nextRef++);
            String[] now = now();
            f.date = now[0];
            f.time = now[1];
            o.refunds.put(no, f);
            o.refunded = o.refunded.add(amt);
            complete(r, o, "退款成功");
            r.put("Rtrvl_Ref_No", f.refNo);
            r.put("Clrg_Stm_Dt_Tm", f.date + f.time);
            r.put("Ahn_TxnAmt", f.amount.toPlainString());
            r.put("POS_TRC_NO", tag(xml, "POS_TRC_NO"));
        }
    }

    /** TX_SPECIAL_EC 0: merchant QR order query; 1: refund query by MsgRp_Jrnl_No. */
    private void specialQuery(String xml, Map<String, String> r) {
        Order o = orders.get(tag(xml, "OnLn_Py_Txn_Ordr_ID"));
        if (o == null) {
            fail(r, "25", "YDCA02910001", "原交易不存在");
            return;
        }
        if ("1".equals(tag(xml, "TX_SPECIAL_EC"))) {
            Refund f = o.refunds.get(tag(xml, "MsgRp_Jrnl_No"));
            if (f == null) {
                fail(r, "25", "YDCA02910002", "退款不存在");
                return;
            }
            complete(r, o, "退款成功");
            r.put("Txn_Status", "00");
            r.put("Rtrvl_Ref_No", f.refNo);
            r.put("Clrg_Stm_Dt_Tm", f.date + f.time);
            r.put("Ahn_TxnAmt", f.amount.toPlainString());
        } else {
            complete(r, o, o.paid ? "交易成功" : "等待支付");
            r.put("Txn_Status", o.paid ? "00" : "02");
        }
    }

    private Order newOrder(String xml, String id, BigDecimal amt) {
        Order o = new Order();
        o.id = id;
        o.amount = amt;
        o.merchant = tag(xml, "MERCHANT_CODE");
        o.terminal = tag(xml, "POSB_TERM_NO");
        o.batch = tag(xml, "BATCH_NO");
        o.trace = tag(xml, "POS_TRC_NO");
        o.channel = "";
        return o;
    }

    private void stamp(Order o) {
        o.refNo = String.valueOf(nextRef++);
        String[] now = now();
        o.date = now[0];
        o.time = now[1];
    }

    private static void complete(Map<String, String> r, Order o, String desc) {
        r.put("status", "COMPLETE");
        r.put("trade_state_desc", desc);
        r.put("MERCHANT_CODE", o.merchant);
        r.put("POSB_TERM_NO", o.terminal);
        r.put("BATCH_NO", o.batch);
        r.put("POS_TRC_NO", o.trace);
        r.put("OriOvrlsttnEV_Trck_No", o.trace);
        r.put("Rtrvl_Ref_No", o.refNo == null ? "" : o.refNo);
        r.put("Acpt_Lnd_Txn_Dt", o.date == null ? "" : o.date);
        r.put("Acpt_Lnd_Txn_Tm", o.time == null ? "" : o.time);
        r.put("transaction_date", o.date == null ? "" : o.date);
        r.put("transaction_time", o.time == null ? "" : o.time);
        r.put("Clrg_Stm_Dt_Tm", o.date == null ? "" : o.date + o.time);
        r.put("Ahn_TxnAmt", o.amount.setScale(2).toPlainString());
        r.put("OnLn_Py_Txn_Ordr_ID", o.id);
        r.put("Pos_Txn_Status", o.paid ? "00" : "01");
        r.put("S2P_TRANS_TYPE", o.channel);
    }

    private static void fail(Map<String, String> r, String rsp, String code, String desc) {
        r.put("status", "FAIL");
        r.put("POS_RSP_CODE", rsp);
        r.put("code", code);
        r.put("desc", desc);
    }

    /** Channel by the payment code's prefix: WeChat 10-15, Alipay 25-30, UnionPay 62, Long Pay 6x. */
    static String channel(String code) {
        if (code == null || code.length() < 2) {
            return "";
        }
        int p = Integer.parseInt(code.substring(0, 2));
        if (p >= 10 && p <= 15) return "WX";
        if (p >= 25 && p <= 30) return "ZFB";
        if (p == 62) return "YL";
        if (p >= 60 && p <= 69) return "LZF";
        return "";
    }

    private static String[] now() {
        String s = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return new String[]{s.substring(0, 8), s.substring(8)};
    }

    /** Text of the first element with this name, CDATA removed; "" when missing. */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(?:\\s*<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + name + ">", Pattern.DOTALL)
                .matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}

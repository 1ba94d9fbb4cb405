/*
 * Stand-in for the shop's ERP server (the app's Global.HTTP_URL host): POST /servlets/binserv/Rest with the
 * ExecuteSQL procedures ZH_* and POST /servlets/binserv/PayRestByJNR with PayByMd / QueryByMd, answered from
 * erp-data.json. Orders, order numbers, coupon holds and scan payments are kept in memory.
 */
package stubs.erp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.cloud.CloudServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ErpServer {
    private static final String REST = "/servlets/binserv/Rest";
    private static final String PAY = "/servlets/binserv/PayRestByJNR";

    private final JsonObject data;
    private final JsonObject store;
    private HttpServer server;

    // order numbers handed out by ZH_GETORDERNO
    private final Set<String> docnos = new HashSet<>();
    private int docSeq;
    private int tradeSeq;
    // recorded orders by docno
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    // coupon code -> docno holding it, and the amount held
    private final Map<String, String> heldBy = new HashMap<>();
    private final Map<String, BigDecimal> heldAmount = new HashMap<>();
    // coupon code -> value used up by recorded orders
    private final Map<String, BigDecimal> spent = new HashMap<>();
    // scan payments by out_trade_no: trxstatus, trade_no, total_fee
    private final Map<String, JsonObject> trades = new HashMap<>();
    // birthday coupon codes handed out (code -> vipid), members who used theirs ("vipid/yyyy")
    private final Map<String, String> birthdayCodes = new HashMap<>();
    private final Set<String> birthdayUsed = new HashSet<>();

    public ErpServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        store = data.getAsJsonObject("store");
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            // the raw text, so that a doubled slash after a base address ending in "/" still matches
            String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
            if (!path.equals(REST) && !path.equals(PAY)) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only");
                return;
            }
            String body = answer(path.equals(PAY), form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // the app wants this header exactly once
            ex.getResponseHeaders().set("sip_status", "9999");
            send(ex, 200, "application/json;charset=UTF-8", body);
        }
    }

    private synchronized String answer(boolean pay, Map<String, String> form) {
        String user = form.getOrDefault("sip_appkey", "");
        String sign = md5(user + form.getOrDefault("sip_timestamp", "") + md5(data.get("password").getAsString()));
        if (!user.equals(data.get("account").getAsString()) || !sign.equals(form.get("sip_sign"))) {
            return envelope("-", null, "签名错误");
        }
        String name = "-";
        try {
            JsonElement t = Lit.parse(form.getOrDefault("transactions", ""));
            JsonObject inner = null;
            if (pay) {
                JsonObject cmd = t.getAsJsonObject();
                name = cmd.get("command").getAsString();
                JsonObject p = cmd.getAsJsonObject("params");
                if (name.equals("PayByMd")) {
                    inner = payByMd(p);
                } else if (name.equals("QueryByMd")) {
                    inner = queryByMd(p);
                }
            } else {
                JsonObject cmd = t.getAsJsonArray().get(0).getAsJsonObject();
                JsonObject params = cmd.getAsJsonObject("params");
                name = params.get("name").getAsString();
                if ("ExecuteSQL".equals(cmd.get("command").getAsString())) {
                    inner = rest(name, Lit.parse(params.getAsJsonArray("values").get(0).getAsString()).getAsJsonObject());
                }
            }
            return inner == null ? envelope(name, null, "未知命令：" + name) : envelope(name, inner, null);
        } catch (RuntimeException e) {
            return envelope(name, null, "请求格式错误：" + e.getMessage());
        }
    }

    private JsonObject rest(String name, JsonObject p) {
        if (p.has("c_store_id") && !str(p, "c_store_id").equals(str(store, "id"))) {
            return fail("门店不存在：" + str(p, "c_store_id"));
        }
        switch (name) {
            case "ZH_GETSTORE": return getStore(p);
            case "ZH_GETSALES": return getSales();
            case "ZH_GETVIPBYPHONE": return getVip(p);
            case "ZH_GETUSER": return getUser(p);
            case "ZH_ORDERPRICE": return orderPrice(p);
            case "ZH_GETORDERNO": return orderNo(p);
            case "ZH_CHECKPAY": return checkPay(p);
            case "ZH_CARDRELEASE": return release(p);
            case "ZH_GETVIPBODAY": return birthday(p);
            case "ZH_ADDORDER": return addOrder(p);
            case "ZH_RCASH": return rcash(p);
            default: return null;
        }
    }

    private JsonObject getStore(JsonObject p) {
        JsonObject r = ok("");
        r.addProperty("c_store_id", str(store, "id"));
        r.addProperty("device_no", str(p, "device_no"));
        r.addProperty("p_storename", str(store, "name"));
        r.addProperty("p_address", str(store, "address"));
        r.addProperty("p_phone", str(store, "phone"));
        r.addProperty("p_storecode", str(store, "storecode"));
        return r;
    }

    private JsonObject getSales() {
        JsonArray ids = new JsonArray();
        JsonArray names = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("salespeople")) {
            ids.add(str(e.getAsJsonObject(), "id"));
            names.add(str(e.getAsJsonObject(), "name"));
        }
        JsonObject r = ok("");
        r.add("p_salesrep_id", ids);
        r.add("p_salesrep_name", names);
        return r;
    }

    // type 1 looks up the card, 2 the phone, 3 either; every matching member is listed
    private JsonObject getVip(JsonObject p) {
        String type = str(p, "type");
        String phone = str(p, "phone");
        String card = str(p, "cardnodt");
        if (!type.matches("[123]")) {
            return fail("会员查询类型错误：" + type);
        }
        JsonObject r = ok("");
        String[] keys = {"p_vip_id", "p_name", "p_birthday", "p_viptype", "p_integral", "cardno"};
        for (String k : keys) {
            r.add(k, new JsonArray());
        }
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            boolean byCard = !type.equals("2") && !card.isEmpty() && card.equals(str(m, "card"));
            boolean byPhone = !type.equals("1") && !phone.isEmpty() && phone.equals(str(m, "phone"));
            if (!byCard && !byPhone) {
                continue;
            }
            if (!r.has("phone")) {
                r.addProperty("phone", str(m, "phone"));
                r.addProperty("cardnodt", str(m, "card"));
            }
            String[] values = {str(m, "id"), str(m, "name"), str(m, "birthday"), str(m, "level"),
                    String.valueOf(m.get("points").getAsInt()), str(m, "card")};
            for (int i = 0; i < keys.length; i++) {
                r.getAsJsonArray(keys[i]).add(values[i]);
            }
        }
        return r.has("phone") ? r : fail("未找到会员：" + (type.equals("2") ? phone : card));
    }

    private JsonObject getUser(JsonObject p) {
        JsonObject u = data.getAsJsonObject("user");
        boolean yes = str(u, "email").equals(str(p, "email")) && str(u, "password").equals(str(p, "password"));
        JsonObject r = ok(yes ? "登录成功" : "用户名或密码错误");
        r.addProperty("istrue", yes ? "Y" : "N");
        return r;
    }

    // prices the whole cart: promotion price and member price (vipid != -1) where lower than the list price
    private JsonObject orderPrice(JsonObject p) {
        JsonArray nos = arr(p, "product_no");
        JsonArray qtys = arr(p, "qty");
        String vipid = str(p, "vipid");
        if (nos.size() != qtys.size()) {
            return fail("商品与数量不一致");
        }
        JsonObject member = member(vipid);
        if (!vipid.equals("-1") && member == null) {
            return fail("会员不存在：" + vipid);
        }
        String[] keys = {"product_no", "qty", "p_product_name", "p_price", "p_pricetrue", "p_danpin", "p_danpinname", "p_zuhe", "p_zuhename"};
        JsonObject r = ok("");
        for (String k : keys) {
            r.add(k, new JsonArray());
        }
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal listTotal = BigDecimal.ZERO;
        for (int i = 0; i < nos.size(); i++) {
            String no = nos.get(i).getAsString();
            JsonObject g = find("goods", "barcode", no);
            BigDecimal qty = qtys.get(i).getAsBigDecimal();
            if (g == null) {
                return fail("商品不存在：" + no);
            }
            if (qty.signum() <= 0) {
                return fail("数量错误：" + no);
            }
            BigDecimal price = dec(g.get("price"));
            BigDecimal priceTrue = price;
            if (member != null && g.has("memberPrice")) {
                priceTrue = priceTrue.min(dec(g.get("memberPrice")));
            }
            int danpin = -1;
            String danpinName = "";
            JsonObject promo = g.getAsJsonObject("promo");
            if (promo != null && dec(promo.get("price")).compareTo(priceTrue) <= 0) {
                priceTrue = dec(promo.get("price"));
                danpin = promo.get("id").getAsInt();
                danpinName = str(promo, "name");
            }
            Object[] values = {no, qty.doubleValue(), str(g, "name"), price.doubleValue(), priceTrue.doubleValue(), danpin, danpinName, -1, ""};
            for (int k = 0; k < keys.length; k++) {
                JsonArray a = r.getAsJsonArray(keys[k]);
                if (values[k] instanceof String) {
                    a.add((String) values[k]);
                } else {
                    a.add((Number) values[k]);
                }
            }
            total = total.add(qty.multiply(priceTrue));
            listTotal = listTotal.add(qty.multiply(price));
        }
        r.addProperty("p_zhendan", -1);
        r.addProperty("p_zhendanname", "");
        r.addProperty("p_tot_amount", money(total));
        r.addProperty("p_tot_listamnt", money(listTotal));
        r.addProperty("c_store_id", str(store, "id"));
        r.addProperty("vipid", vipid);
        return r;
    }

    private JsonObject orderNo(JsonObject p) {
        String day = str(p, "billdate");
        if (!day.matches("\\d{8}")) {
            return fail("营业日期错误：" + day);
        }
        String docno = str(store, "id") + day + String.format("%04d", ++docSeq);
        docnos.add(docno);
        JsonObject r = ok("");
        r.addProperty("docno", docno);
        return r;
    }

    // checks a coupon or stored-value card and holds its deduction for the order
    private JsonObject checkPay(JsonObject p) {
        String code = str(p, "paywayno");
        String docno = str(p, "docno");
        JsonObject c = find("coupons", "code", code);
        if (c == null) {
            return fail("券号不存在：" + code);
        }
        if (!docnos.contains(docno)) {
            return fail("订单号不存在：" + docno);
        }
        String holder = heldBy.get(code);
        if (holder != null && !holder.equals(docno)) {
            return fail("该券正在其他订单中使用");
        }
        if (today("yyyy-MM-dd").compareTo(str(c, "validity")) > 0) {
            return fail("券已过期：" + str(c, "validity"));
        }
        boolean oneTime = c.get("oneTime").getAsBoolean();
        BigDecimal left = dec(c.get("value")).subtract(spent.getOrDefault(code, BigDecimal.ZERO));
        if (left.signum() <= 0) {
            return fail(oneTime ? "券已使用" : "余额不足");
        }
        if (dec(p.get("amount")).compareTo(dec(c.get("minAmount"))) < 0) {
            return fail("订单金额未满 " + money(dec(c.get("minAmount"))) + " 元，不能使用此券");
        }
        BigDecimal unpaid = dec(p.get("deduction_amount"));
        if (unpaid.signum() <= 0) {
            return fail("订单已付清");
        }
        // a coupon that does not go with promotions reprices the lines at their list prices
        boolean overPromo = c.has("overPromo") && c.get("overPromo").getAsBoolean();
        JsonArray newPrices = overPromo ? arr(p, "price") : arr(p, "pricetrue");
        for (int i = 0; overPromo && i < newPrices.size(); i++) {
            unpaid = unpaid.add(arr(p, "qty").get(i).getAsBigDecimal()
                    .multiply(newPrices.get(i).getAsBigDecimal().subtract(arr(p, "pricetrue").get(i).getAsBigDecimal())));
        }
        BigDecimal deduction = left.min(unpaid).setScale(2, RoundingMode.HALF_UP);
        BigDecimal remain = oneTime ? BigDecimal.ZERO : left.subtract(deduction);
        heldBy.put(code, docno);
        heldAmount.put(code, deduction);

        JsonObject r = ok("优惠券可减金额：" + deduction);
        r.addProperty("paytype", c.get("paytype").getAsInt());
        r.addProperty("paywayid", c.get("paywayid").getAsInt());
        r.addProperty("paywayname", str(c, "name"));
        r.addProperty("deduction_amount", deduction.doubleValue());
        r.addProperty("remain", money(remain));
        r.addProperty("validity", str(c, "validity"));
        // -1: the order still has an unpaid part, so the app offers another coupon
        r.addProperty("haspayed", deduction.compareTo(unpaid) < 0 ? -1 : 0);
        r.addProperty("hastips", c.get("hastips").getAsInt());
        r.addProperty("notes", String.format("本次抵扣：%.2f 元<br/>剩余余额：%.2f 元<br/>%s<br/>有效期至：%s",
                deduction, remain, str(c, "notes"), str(c, "validity")));
        r.addProperty("over_promo", overPromo ? 1 : 0);
        JsonArray lines = new JsonArray();
        for (JsonElement e : newPrices) {
            JsonObject line = new JsonObject();
            line.addProperty("pricetrue", e.getAsDouble());
            lines.add(line);
        }
        r.add("new_pricetrue", lines);
        return r;
    }

    private JsonObject release(JsonObject p) {
        String code = str(p, "paywayno");
        String holder = heldBy.get(code);
        if (holder != null && !holder.equals(str(p, "docno"))) {
            return fail("该券正在其他订单中使用");
        }
        heldBy.remove(code);
        heldAmount.remove(code);
        return ok("释放成功");
    }

    private JsonObject birthday(JsonObject p) {
        String vipid = str(p, "vipid");
        JsonObject m = member(vipid);
        if (m == null) {
            return fail("非会员不能使用生日券");
        }
        String code = str(p, "code");
        BigDecimal value = dec(data.get("birthdayCouponValue"));
        BigDecimal price = value.min(dec(p.get("amount")).subtract(dec(p.get("dsc_amount")))).max(BigDecimal.ZERO);
        int isbday = !str(m, "birthday").endsWith(today("-MM-dd")) ? 0
                : birthdayUsed.contains(vipid + "/" + today("yyyy")) ? 2 : 1;
        if (isbday == 1) {
            birthdayCodes.put(code, vipid);
        }
        JsonObject r = ok("");
        r.addProperty("isbday", isbday);
        r.addProperty("code", code);
        r.addProperty("p_price", money(price));
        r.addProperty("p_bdprice", money(value.subtract(price)));
        r.addProperty("billdate", today("yyyy-MM-dd"));
        return r;
    }

    // records the order; p_code is read as text by the app
    private JsonObject addOrder(JsonObject p) {
        String docno = str(p, "re_docno");
        JsonArray nos = arr(p, "Product_no");
        JsonArray qtys = arr(p, "qty");
        JsonArray prices = arr(p, "pricetrue");
        JsonArray payIds = arr(p, "paywayid");
        JsonArray payAmounts = arr(p, "paywayprice");
        if (!docnos.contains(docno)) {
            return textCode(fail("订单号不存在：" + docno));
        }
        if (orders.containsKey(docno)) {
            return textCode(ok("订单已存在"));
        }
        if (nos.size() == 0 || nos.size() != qtys.size() || nos.size() != prices.size() || payIds.size() != payAmounts.size()) {
            return textCode(fail("订单明细不完整"));
        }
        BigDecimal amount = BigDecimal.ZERO;
        for (int i = 0; i < nos.size(); i++) {
            amount = amount.add(qtys.get(i).getAsBigDecimal().multiply(prices.get(i).getAsBigDecimal()));
        }
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonElement e : payAmounts) {
            paid = paid.add(e.getAsBigDecimal());
        }
        amount = amount.setScale(2, RoundingMode.HALF_UP);
        paid = paid.setScale(2, RoundingMode.HALF_UP);
        if (paid.compareTo(amount) < 0) {
            return textCode(fail("支付金额不足：应付 " + amount + "，已付 " + paid));
        }
        // held coupons of this order are used up
        for (String code : new HashSet<>(heldBy.keySet())) {
            if (heldBy.get(code).equals(docno)) {
                JsonObject c = find("coupons", "code", code);
                BigDecimal used = c.get("oneTime").getAsBoolean() ? dec(c.get("value")) : heldAmount.get(code);
                spent.merge(code, used, BigDecimal::add);
                heldBy.remove(code);
                heldAmount.remove(code);
            }
        }
        if (birthdayCodes.containsKey(str(p, "juancode"))) {
            birthdayUsed.add(birthdayCodes.remove(str(p, "juancode")) + "/" + today("yyyy"));
        }
        JsonObject o = p.deepCopy();
        o.addProperty("rdate", today("yyyyMMdd"));
        o.addProperty("amount", amount);
        orders.put(docno, o);
        return textCode(ok("订单提交成功"));
    }

    // the day's totals per payment way from the orders recorded for the store and cashier
    private JsonObject rcash(JsonObject p) {
        String cashier = str(p, "cashierid");
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        for (JsonObject o : orders.values()) {
            if (!str(o, "rdate").equals(str(p, "rdate")) || !str(o, "cashierid").equals(cashier)) {
                continue;
            }
            JsonArray ids = arr(o, "paywayid");
            for (int i = 0; i < ids.size(); i++) {
                String way = str(data.getAsJsonObject("payways"), ids.get(i).getAsString());
                way = way.isEmpty() ? "支付方式 " + ids.get(i).getAsString() : way;
                counts.merge(way, 1, Integer::sum);
                sums.merge(way, arr(o, "paywayprice").get(i).getAsBigDecimal(), BigDecimal::add);
            }
        }
        JsonArray names = new JsonArray();
        JsonArray pos = new JsonArray();
        JsonArray actual = new JsonArray();
        for (String way : counts.keySet()) {
            names.add(way);
            pos.add(counts.get(way));
            actual.add(money(sums.get(way)));
        }
        String cashierName = str(data.getAsJsonObject("operators"), cashier);
        JsonObject r = ok("");
        r.addProperty("p_storename", str(store, "name"));
        r.addProperty("p_cashiername", cashierName.isEmpty() ? cashier : cashierName);
        r.add("p_paywayname", names);
        r.add("p_tot_pos", pos);
        r.add("p_tot_actual", actual);
        return r;
    }

    // a code as the app's scanner accepts it; codes listed as pending answer 1111 until queried, declined ones 3999
    private JsonObject payByMd(JsonObject p) {
        String out = str(p, "out_trade_no");
        String code = str(p, "auth_code");
        BigDecimal fee = dec(p.get("total_fee"));
        if (!str(p, "c_store_id").equals(str(store, "id"))) {
            return payFail(out, "门店不存在：" + str(p, "c_store_id"));
        }
        if (!docnos.contains(out)) {
            return payFail(out, "订单号不存在：" + out);
        }
        if (code.length() != 18 || !code.matches("(1[0-5]|2).*")) {
            return payFail(out, "付款码无效：" + code);
        }
        if (fee.signum() <= 0) {
            return payFail(out, "支付金额错误：" + fee);
        }
        boolean pending = data.getAsJsonArray("pendingCodes").contains(new JsonPrimitive(code));
        JsonObject t = new JsonObject();
        t.addProperty("trxstatus", pending ? "1111" : "0000");
        t.addProperty("trade_no", "JNR" + today("yyyyMMddHHmmss") + String.format("%04d", ++tradeSeq));
        t.addProperty("total_fee", money(fee));
        trades.put(out, t);
        if (data.getAsJsonArray("declinedCodes").contains(new JsonPrimitive(code))) {
            // the gateway answers a failure although the payer was charged: a later query finds it paid
            return payFail(out, "支付网关超时，交易失败");
        }
        JsonObject r = t.deepCopy();
        r.addProperty("out_trade_no", out);
        r.addProperty("errmsg", pending ? "等待用户确认支付" : "支付成功");
        return r;
    }

    // a pending payment settles on its first query; the amount is the one asked by PayByMd
    private JsonObject queryByMd(JsonObject p) {
        String out = str(p, "out_trade_no");
        JsonObject t = trades.get(out);
        if (t == null) {
            return payFail(out, "交易不存在：" + out);
        }
        t.addProperty("trxstatus", "0000");
        JsonObject r = t.deepCopy();
        r.addProperty("out_trade_no", out);
        r.addProperty("errmsg", "支付成功");
        return r;
    }

    private static JsonObject payFail(String out, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("trxstatus", "3999");
        r.addProperty("out_trade_no", out);
        r.addProperty("errmsg", msg);
        return r;
    }

    private JsonObject member(String vipid) {
        return find("members", "id", vipid);
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("p_code", 0);
        r.addProperty("p_message", msg);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("p_code", -1);
        r.addProperty("p_message", msg);
        return r;
    }

    private static JsonObject textCode(JsonObject r) {
        r.addProperty("p_code", r.get("p_code").getAsString());
        return r;
    }

    // [{"code":0,"message":"ok","result":[["<inner json>"]]}], or code -1 with the failure
    private static String envelope(String name, JsonObject inner, String failure) {
        JsonObject e = new JsonObject();
        JsonArray result = new JsonArray();
        if (inner == null) {
            e.addProperty("code", -1);
            e.addProperty("message", failure);
        } else {
            e.addProperty("code", 0);
            e.addProperty("message", "ok");
            JsonArray row = new JsonArray();
            row.add(inner.toString());
            result.add(row);
        }
        e.add("result", result);
        JsonArray a = new JsonArray();
        a.add(e);
        System.out.println("ERP " + name + " -> " + (inner == null ? "-1 " + failure : inner));
        return a.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static BigDecimal dec(JsonElement e) {
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : e.getAsBigDecimal();
    }

    private static double money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Lenient reader for the app's JS-like literals: bare keys and words, '…' or "…" strings with backslash escapes. */
    static final class Lit {
        private final String s;
        private int i;

        private Lit(String s) {
            this.s = s;
        }

        static JsonElement parse(String s) {
            Lit r = new Lit(s);
            JsonElement v = r.value();
            if (r.skip() < s.length()) {
                throw new IllegalArgumentException("extra text at " + r.i);
            }
            return v;
        }

        private JsonElement value() {
            char c = at(skip());
            if (c == '{') {
                JsonObject o = new JsonObject();
                i++;
                if (at(skip()) != '}') {
                    do {
                        char k = at(skip());
                        String key = k == '\'' || k == '"' ? string() : word();
                        expect(':');
                        o.add(key, value());
                    } while (take(','));
                }
                expect('}');
                return o;
            }
            if (c == '[') {
                JsonArray a = new JsonArray();
                i++;
                if (at(skip()) != ']') {
                    do {
                        a.add(value());
                    } while (take(','));
                }
                expect(']');
                return a;
            }
            if (c == '\'' || c == '"') {
                return new JsonPrimitive(string());
            }
            String w = word();
            if (w.equals("null")) {
                return JsonNull.INSTANCE;
            }
            if (w.equals("true") || w.equals("false")) {
                return new JsonPrimitive(Boolean.parseBoolean(w));
            }
            try {
                return new JsonPrimitive(new BigDecimal(w));
            } catch (NumberFormatException e) {
                return new JsonPrimitive(w);
            }
        }

        private String string() {
            char q = s.charAt(i++);
            StringBuilder sb = new StringBuilder();
            for (char c = at(i++); c != q; c = at(i++)) {
                if (c == '\\') {
                    c = at(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        private String word() {
            int start = skip();
            while (i < s.length() && ",:{}[]'\"".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i == start) {
                throw new IllegalArgumentException("value expected at " + i);
            }
            return s.substring(start, i);
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return i;
        }

        private char at(int pos) {
            if (pos >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return s.charAt(pos);
        }

        private boolean take(char c) {
            if (skip() < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!take(c)) {
                throw new IllegalArgumentException("'" + c + "' expected at " + i);
            }
        }
    }

    /**
     * Starts the ERP stand-in and the update cloud stand-in: [erpPort (9224)] [cloudPort (8027), "-" for none].
     * Data files are read from the folder in -Dstubs.data (default stubs/servers).
     */
    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(System.getProperty("stubs.data", "stubs/servers"));
        ErpServer erp = new ErpServer(dir.resolve("erp-data.json"));
        int port = erp.start(args.length > 0 ? Integer.parseInt(args[0]) : 9224);
        System.out.println("ERP stand-in: http://127.0.0.1:" + port + "  (account " + erp.data.get("account").getAsString()
                + ", password " + erp.data.get("password").getAsString() + ", store " + str(erp.store, "id") + ")");
        if (args.length < 2 || !args[1].equals("-")) {
            CloudServer.main(new String[]{args.length > 1 ? args[1] : "8027"});
        }
    }
}

/*
 * Builds and sends this self-service till's requests to its backend, and parses reply JSON into
 * beans. Each request method reads shared static state (Global, the TradeBean cart singleton and
 * statics on ChoosePayFragment and ScanPayFragment) and packs it into a single "transactions" form
 * field. That field is added after the three signed fields from getBuilder and posted through
 * OkHttpHelper with a numeric tag. Most requests are ExecuteSQL commands that name a procedure and
 * pass one quoted parameter string; the scan-pay pair sends JSON commands through httpPost3. Cart
 * changes go through getCommodity, which sends the whole cart rather than a single line.
 */
package com.selvelio.cclselfpos.http;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selvelio.cclselfpos.activities.UtilsApp;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.BirthdayCouponBean;
import com.selvelio.cclselfpos.entity.CouponBean;
import com.selvelio.cclselfpos.entity.GoodsBean;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.entity.PayDetailBean;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.selvelio.cclselfpos.entity.StoreBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.entity.VipBean;
import com.selvelio.cclselfpos.ui.fragments.core.ChoosePayFragment;
import com.selvelio.cclselfpos.ui.fragments.core.ScanPayFragment;
import com.selvelio.cclselfpos.utils.GsonUtil;
import com.selvelio.cclselfpos.utils.MD5Util;
import com.selvelio.cclselfpos.utils.StringUtil;
import com.selvelio.dialogutilslibrary.SYSDiaLogUtils;
import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static methods and no fields of its own; all shared state sits in Global, TradeBean
 * and the fragment statics. The return values of httpPost2 and httpPost3 are never read here. The
 * analyze methods only parse reply JSON and make no requests.
 */
public class PosHelper {
    /**
     * Every request starts from this builder, so the three auth fields come first. That is why the
     * logging calls read formBody.value(3) to get the "transactions" field added afterwards.
     */
    public static FormBody.Builder getBuilder() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        // The timestamp is the "yyyy-MM-dd HH:mm:ss" pattern with a literal ".000" appended, so
        // the milliseconds part is always zero.
        String time = df.format(new Date()).toString() + ".000";

        // The signature is md5(userName + timestamp + md5(password)), so it changes with every
        // second-resolution timestamp and never carries the plain password.
        String password = MD5Util.md5(Global.userName + time + MD5Util.md5(Global.password));
        FormBody.Builder builder = new FormBody.Builder()
                .add("sip_appkey", Global.userName)
                .add("sip_timestamp", time)
                .add("sip_sign", password);
        return builder;
    }

    //转义嵌套在 transactions 参数字符串中的单引号值
    private static String escapeParam(String s) {
        if (s == null) {
            return null;
        }
        // Values end up single-quoted inside a double-quoted string inside the transactions
        // literal, so each character is escaped for both levels. One backslash becomes four, a '
        // becomes \\' and a " becomes \". Backslashes are replaced first so the backslashes added
        // for quotes are not doubled again. Example: a'b becomes a\\'b.
        return s.replace("\\", "\\\\\\\\").replace("'", "\\\\'").replace("\"", "\\\"");
    }

    //转义 JSON 双引号字符串值
    private static String escapeJson(String s) {
        if (s == null) {
            return null;
        }
        // Single-level JSON escaping for the PayByMd command, where values sit directly in
        // double-quoted JSON strings: a backslash becomes two and " becomes \".
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    //登录
    public static void login(String email, String password) {
        // Email and password are escaped, but only the email is written to the log.
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_GETUSER',values:[\"{'email':'"
                + escapeParam(email) + "','password':'" + escapeParam(password) + "'}\"]}}]";
        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("获取员工信息  请求参数 email:" + email);
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_LOGIN);
    }

    //获取会员信息
    public static void getMember(String vipno) {
        Random r = new Random();
        // nextInt(3) yields 0, 1 or 2, so while CJFLag is set about two calls in three return here
        // without doing anything; the same check appears in the other cart and scan-pay methods.
        if (Global.CJFLag && r.nextInt(3) < 2) {
            //处于测试阶段 模拟抽风
            return;
        }

        //如果程序正在处理，则不在处理读卡事件
        if (Global.ProcessFlag) {
            LogUtils.d("获取会员信息 查询进行中，忽略重复请求");
            return;
        }

        // Set before the request is built; nothing in this class clears it, so any later getMember
        // call returns early until the flag is reset elsewhere.
        Global.ProcessFlag = true;

        String value = "";
        // VIP_TYPE picks the lookup field: "1" sends vipno as the card number, "2" sends it as the
        // phone, and "3" sends it as both. For any other value the transactions field stays empty.
        if (Global.VIP_TYPE.equals("1")) {
            value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_GETVIPBYPHONE',values:[\"{'phone':'','type':'"
                    + Global.VIP_TYPE + "','cardnodt':'" + escapeParam(vipno) + "'}\"]}}]";
        } else if (Global.VIP_TYPE.equals("2")) {
            value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_GETVIPBYPHONE',values:[\"{'phone':'"
                    + escapeParam(vipno) + "','type':'" + Global.VIP_TYPE + "','cardnodt':''}\"]}}]";
        } else if (Global.VIP_TYPE.equals("3")) {
            value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_GETVIPBYPHONE',values:[\"{'phone':'"
                    + escapeParam(vipno) + "','type':'" + Global.VIP_TYPE + "','cardnodt':'" + escapeParam(vipno) + "'}\"]}}]";
        }
        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("获取会员信息  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_MEMBER_SELECT);
    }

    //减少订单明细项
    public static void itemMinus(String barcode) {
        Random r = new Random();
        if (Global.CJFLag && r.nextInt(3) < 2) {
            //处于测试阶段 模拟抽风
            return;
        }

        List<SaleBean> saleBeans = TradeBean.getInstance().getItemsale();
        List<String> productNos = new ArrayList<>();
        List<Double> qtys = new ArrayList<>();
        for (SaleBean s : saleBeans) {
            // Only the first line with a matching barcode is changed, because of the break below.
            if (s.getBarcode().equals(barcode)) {
                if (s.getQty() > 1) {
                    //数量大于1，自减
                    s.setQty(s.getQty() - 1);
                } else {
                    //数量为1，删除该商品
                    //移除数组对象
                    saleBeans.remove(s);

                    //重置交易汇总总额
                    TradeBean.getInstance().setAmount(0);
                    TradeBean.getInstance().setPay_amount(0);
                    TradeBean.getInstance().setDsc_amount(0);
                }
                // Breaking right after saleBeans.remove is what keeps the for-each from throwing
                // ConcurrentModificationException on its next step.
                break;
            }
        }

        //如果已经没有订单明细
        if (saleBeans.size() == 0) {
            // With an empty cart no pricing request is sent; instead a failed HttpResultBean with
            // tag 0 and an empty object is posted on EventBus for subscribers to handle.
            HttpResultBean resultBean = new HttpResultBean();
            resultBean.setTag(0);
            resultBean.setTrue(false);
            resultBean.setObject("");
            //发送EventBus
            EventBus.getDefault().post(resultBean);
            return;
        }

        for (SaleBean s : saleBeans) {
            productNos.add(s.getBarcode());
            qtys.add(s.getQty());
        }

        //创建HashMap对象，合并相同条码
        HashMap<String, Double> map = new HashMap<String, Double>();

        // Lines sharing a barcode are merged by summing their quantities before repricing.
        // Example: barcodes [A, B, A] with qtys [1, 2, 3] give A→4.0, B→2.0.
        for (int i = 0; i < productNos.size(); i++) {
            //如果不包含
            if (!map.containsKey(productNos.get(i))) {
                //用HashMap存储不重复的值
                map.put(productNos.get(i), qtys.get(i));
            } else {
                //合计字典重复的qty值
                double current = qtys.get(i);
                double existing = map.get(productNos.get(i));
                map.put(productNos.get(i), current + existing);
            }
        }

        //字典转List
        List<String> newProductNos = new ArrayList<>();
        List<Double> newQtys = new ArrayList<>();
        // The rebuilt lists follow HashMap iteration order, not cart order; getCommodity only
        // needs the two lists to stay aligned index by index.
        for (Iterator<Map.Entry<String, Double>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Double> entry = it.next();
            newProductNos.add(entry.getKey().toString());
            newQtys.add(entry.getValue());
        }

        // Any exception from the request is logged and shown as a toast prefixed with the barcode
        // in parentheses, e.g. "(123)message".
        try {
            getCommodity(newProductNos, newQtys);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.e("(" + barcode + ")" + ex.getMessage());
            ToastUtils.showLong("(" + barcode + ")" + ex.getMessage());
        }


    }


    //增加订单明细项
    public static void itemPlus(String barcode) {
        Random r = new Random();
        if (Global.CJFLag && r.nextInt(3) < 2) {
            //处于测试阶段 模拟抽风
            return;
        }

        // Unlike itemMinus, this never changes the SaleBean objects. The extra unit exists only in
        // the copied qtys list that is sent for repricing.
        List<SaleBean> saleBeans = TradeBean.getInstance().getItemsale();
        List<String> productNos = new ArrayList<>();
        List<Double> qtys = new ArrayList<>();
        for (SaleBean s : saleBeans) {
            productNos.add(s.getBarcode());
            qtys.add(s.getQty());
        }

        for (SaleBean s : saleBeans) {
            if (s.getBarcode().equals(barcode)) {
                // The index from saleBeans is used on qtys, which is valid because qtys was filled
                // in the same order. If no line matches, the quantities are sent unchanged.
                int i = saleBeans.indexOf(s);
                qtys.set(i, qtys.get(i) + 1);
                break;
            }
        }

        //创建HashMap对象，合并相同条码
        HashMap<String, Double> map = new HashMap<String, Double>();

        // Same merge as in itemMinus: duplicate barcodes are collapsed into one entry with their
        // quantities summed.
        for (int i = 0; i < productNos.size(); i++) {
            //如果不包含
            if (!map.containsKey(productNos.get(i))) {
                //用HashMap存储不重复的值
                map.put(productNos.get(i), qtys.get(i));
            } else {
                //合计字典重复的qty值
                double current = qtys.get(i);
                double existing = map.get(productNos.get(i));
                map.put(productNos.get(i), current + existing);
            }
        }

        //字典转List
        List<String> newProductNos = new ArrayList<>();
        List<Double> newQtys = new ArrayList<>();
        for (Iterator<Map.Entry<String, Double>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Double> entry = it.next();
            newProductNos.add(entry.getKey().toString());
            newQtys.add(entry.getValue());
        }

        try {
            getCommodity(newProductNos, newQtys);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.e("(" + barcode + ")" + ex.getMessage());
            ToastUtils.showLong("(" + barcode + ")" + ex.getMessage());
        }


    }


    //查询商品价格
    public static void queryCommodity(String barcode) {
        Random r = new Random();
        if (Global.CJFLag && r.nextInt(3) < 2) {
            //处于测试阶段 模拟抽风
            return;
        }

        try {
            // getCommodity sets ProcessFlag once a request goes out (itemPlus reaches it too), so a
            // call the device check drops leaves the flag clear.
            List<SaleBean> saleBeans = TradeBean.getInstance().getItemsale();
            List<String> productNos = new ArrayList<>();
            List<Double> qtys = new ArrayList<>();
            // A barcode already in the cart is treated as a quantity increase and handed to
            // itemPlus, so the same product scanned twice does not become two lines.
            for (SaleBean s : saleBeans) {
                if (s.getBarcode().equals(barcode)) {
                    PosHelper.itemPlus(barcode);
                    LogUtils.d("商品条码存在, 调用修改数量接口");
                    return;
                }
            }
            LogUtils.d("商品条码不存在, 调用查询商品接口");
            for (SaleBean s : saleBeans) {
                productNos.add(s.getBarcode());
                qtys.add(s.getQty());
            }

            // A new barcode is appended with quantity 1.0. An empty barcode adds nothing, so the
            // existing cart is simply resent for pricing.
            if (!barcode.isEmpty()) {
                productNos.add(barcode);
                qtys.add(1.0);
            }

            // Runs inside the try, so an exception here is reported the same way as in itemMinus
            // and itemPlus.
            getCommodity(productNos, qtys);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.e("(" + barcode + ")" + ex.getMessage());
            ToastUtils.showLong("(" + barcode + ")" + ex.getMessage());
        }


    }

    //查询商品价格
    public static void getCommodity(List<String> productNos, List<Double> qtys) {
        Random r = new Random();
        if (Global.CJFLag && r.nextInt(3) < 2) {
            //处于测试阶段 模拟抽风
            return;
        }

        // Set on every call that gets past the CJFLag check, including repricing calls from
        // itemPlus and itemMinus.
        Global.ProcessFlag = true;
        //无会员时传-1
        String vipId = "-1";
        // The first member id is used when a member is attached; otherwise "-1" tells the server
        // there is no member.
        if (TradeBean.getInstance().getItemvip().getP_vip_id().size() > 0) {
            vipId = TradeBean.getInstance().getItemvip().getP_vip_id().get(0);
        }

        List<String> productNoParams = new ArrayList<>();
        for (String no : productNos) {
            productNoParams.add(escapeParam(no));
        }
        // Barcodes are escaped one by one before joining. The quantities need no escaping because
        // List.toString on Doubles gives plain numbers, e.g. "[1.0, 2.0]".
        String productNo = StringUtil.stringListToString(productNoParams);
        // productNos and qtys must be the same length and order, since the server pairs product_no
        // and qty by position.
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_ORDERPRICE',values:[\"{'vipid':'"
                + vipId
                + "','app_version':'" + getVersionName()
                + "','device_no':'" + Build.SERIAL
                + "','c_store_id':'" + Global.STORE_ID
                + "','product_no':" + productNo
                + ",'qty':" + qtys.toString()
                + "}\"]}}]";

        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d(Global.ProcessFlag + "扫码商品条码  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_COMMODITY_SELECT);
    }


    //获取流水号
    public static void getDocno() {
        // The order number is requested for today's date in yyyyMMdd form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        Date date = new Date(System.currentTimeMillis());
        String time = simpleDateFormat.format(date);

        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_GETORDERNO',values:[\"{billdate:'"
                + time + "'}\"]}}]";
        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("获取订单号  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_DOCNO);
    }


    //查询优惠券
    public static void getCoupon(String barcode) {
        //上一次查询未结束时忽略本次扫描
        if (ChoosePayFragment.blReadEvent) {
            // Only runs when blReadEvent is true, and clears it at once, so scans that arrive
            // before it is set true again are logged and ignored.
            ChoosePayFragment.blReadEvent = false;
        } else {
            LogUtils.d("正在查询优惠券:" + barcode);
            return;
        }

        //程序开始处理，设置标志值
        Global.ProcessFlag = true;

        List<String> productNos = new ArrayList<>();
        List<Double> qtys = new ArrayList<>();
        List<Double> pricetrues = new ArrayList<>();
        List<Double> prices = new ArrayList<>();
        List<String> linesList = new ArrayList<>();
        // Line numbers start at 1 and follow cart order, matching the lines, product_no, qty,
        // pricetrue and price arrays position by position.
        int i = 1;
        for (SaleBean s : TradeBean.getInstance().getItemsale()) {
            productNos.add(escapeParam(s.getBarcode()));
            qtys.add(s.getQty());
            pricetrues.add(s.getFinalprice());
            prices.add(s.getPrice());
            linesList.add("" + i++);
        }

        List<Integer> paywayids = new ArrayList<>();
        List<Double> paywayprices = new ArrayList<>();
        List<String> paywaydess = new ArrayList<>();
        List<String> paywaynoList = new ArrayList<>();
        for (PayDetailBean p : TradeBean.getInstance().getItempay()) {
            paywayids.add(p.getPaywayid());
            paywayprices.add(p.getPaywayprice());
            paywaydess.add(p.getPaywaydes());
            paywaynoList.add(escapeParam(p.getPaywayno()));
        }

        String productNo = StringUtil.stringListToString(productNos);
        // The line numbers are joined with listToString, while barcodes and payment numbers use
        // stringListToString.
        String lines = StringUtil.listToString(linesList);
        String paywayno = StringUtil.stringListToString(paywaynoList);
        //无会员时传-1
        String vipId = "-1";
        if (TradeBean.getInstance().getItemvip().getP_vip_id().size() > 0) {
            vipId = TradeBean.getInstance().getItemvip().getP_vip_id().get(0);
        }

        //给优惠券id赋值
        ChoosePayFragment.couponId = barcode;

        // amount is the cart's pay_amount and deduction_amount is its unpaid amount. Payments
        // already taken are sent as check_paywayid, check_paywayprice and check_paywayno arrays
        // alongside the current DOCNO.
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_CHECKPAY',values:[\"{'vipid':'"
                + vipId + "','app_version':'" + getVersionName()
                + "','c_store_id':'" + Global.STORE_ID
                + "','paywayno':'" + escapeParam(barcode)
                + "','amount':" + TradeBean.getInstance().getPay_amount()
                + ",'lines':" + lines
                + ",'product_no':" + productNo
                + ",'qty':" + qtys.toString()
                + ",'pricetrue':" + pricetrues.toString()
                + ",'price':" + prices.toString()
                + ",'check_paywayid':" + paywayids.toString()
                + ",'check_paywayprice':" + paywayprices.toString()
                + ",'check_paywayno':" + paywayno
                + ",'deduction_amount':" + TradeBean.getInstance().getUnpaid_amount()
                + ",'docno':'" + Global.DOCNO
                + "'}\"]}}]";

        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("查询优惠券  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_COUPON);
    }


    //优惠券释放
    public static void getReleaseCoupon(int paywayid, String paywayno, double deduction_amount) {
        String vipId = "-1";
        if (TradeBean.getInstance().getItemvip().getP_vip_id().size() > 0) {
            vipId = TradeBean.getInstance().getItemvip().getP_vip_id().get(0);
        }

        // Every value, including the numeric paywayid and deduction_amount, is sent inside single
        // quotes. Example: a deduction_amount of 12.5 is written as '12.5'.
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_CARDRELEASE',values:[\"{'vipid':'"
                + vipId + "','c_store_id':'" + Global.STORE_ID
                + "','device_no':'" + Build.SERIAL
                + "','paywayid':'" + paywayid
                + "','paywayno':'" + escapeParam(paywayno)
                + "','deduction_amount':'" + deduction_amount
                + "','docno':'" + Global.DOCNO
                + "'}\"]}}]";

        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("释放优惠券/储值卡  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_RELEASE_COUPON);
    }


    //查询生日券
    public static void getBirthdayCoupon(String barcode, double dsc_amount) {
        String vipId = "-1";
        if (TradeBean.getInstance().getItemvip().getP_vip_id().size() > 0) {
            vipId = TradeBean.getInstance().getItemvip().getP_vip_id().get(0);
        }
        // amount comes from the cart's pay_amount, while dsc_amount is the caller's argument.
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_GETVIPBODAY',values:[\"{vipid:'" + vipId
                + "',code:'" + escapeParam(barcode)
                + "',amount:" + TradeBean.getInstance().getPay_amount()
                + ",'dsc_amount':" + dsc_amount
                + "}\"]}}]";

        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("查询生日券  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_BIRTHDAT_COUPON);
    }


    //扫码支付: true when the request was sent
    public static boolean scanPayByAlipay(String barcode, Activity activity) {
        Random r = new Random();
        if (Global.CJFLag && r.nextInt(3) < 2) {
            //处于测试阶段 模拟抽风
            return false;
        }
        // The charge is the cart's unpaid amount. Zero or a negative amount shows the error dialog
        // and returns false without any request.
        Double price = TradeBean.getInstance().getUnpaid_amount();

        if (price <= 0) {
            SYSDiaLogUtils.showErrorDialog(activity, "", "对不起，金额有误。付款已取消，请重新扫码购物！", "我知道了", false);
            return false;
        }

        // The description is the store name and store code joined by a semicolon.
        String body = Global.SHOP_INOF.getP_storename() + ";" + Global.SHOP_INOF.getP_storecode();

        if (TradeBean.getInstance().getItemsale().size() > 0) {
            List<String> Product_nos = new ArrayList<>();
            List<Double> qtys = new ArrayList<>();
            List<String> linesList = new ArrayList<>();

            int i = 1;
            for (SaleBean s : TradeBean.getInstance().getItemsale()) {
                // Barcodes are wrapped in double quotes here because this command is real JSON,
                // unlike the single-quoted ExecuteSQL parameters.
                Product_nos.add("\"" + escapeJson(s.getBarcode()) + "\"");
                qtys.add(s.getQty());
                linesList.add("" + i++);
            }

            String product_no = StringUtil.listToString(Product_nos);
            String lines = StringUtil.listToString(linesList);

            // out_trade_no is Global.DOCNO, so getDocno must have filled it before a payment is
            // attempted. The scanned code goes in auth_code and total_fee is the unpaid amount.
            String value = "{\"id\":112,\"command\":\"PayByMd\""
                    + ",\"params\":{\"c_store_id\":" + Global.STORE_ID
                    + ",\"out_trade_no\":\"" + Global.DOCNO
                    + "\",\"app_version\":\"" + getVersionName()
                    + "\",\"product_no\":" + product_no
                    + ",\"qty\":" + qtys.toString()
                    + ",\"lines\":" + lines
                    + ",\"auth_code\":\"" + escapeJson(barcode)
                    + "\",\"total_fee\":" + price
                    + ",\"device_no\":\"" + Global.SN
                    + "\",\"body\":\"" + body + "\"}}";


            FormBody formBody = getBuilder()
                    .add("transactions", value)
                    .build();
            LogUtils.d("扫码付款请求参数:" + formBody.value(3));

            // Sent through httpPost3 with tag 18; true is returned as soon as the post call
            // returns. An empty cart takes the else branch and returns false.
            OkHttpHelper.getInstance().httpPost3(formBody, 18);
            return true;
        } else {
            SYSDiaLogUtils.showErrorDialog(activity, "", "对不起，金额有误。付款已取消，请重新扫码购物！", "我知道了", false);
            return false;
        }
    }


    //查询扫码结果
    public static void findAliPay() {
        String body = Global.SHOP_INOF.getP_storename() + ";" + Global.SHOP_INOF.getP_storecode();
        // Queries the trade by ScanPayFragment.outTradeNo rather than Global.DOCNO, and sends the
        // current unpaid amount as total_fee.
        String value = "{\"id\":112,\"command\":\"QueryByMd\"" +
                ",\"params\":{\"c_store_id\":" + Global.STORE_ID
                + ",\"out_trade_no\":\"" + ScanPayFragment.outTradeNo
                + "\",\"app_version\":\"" + getVersionName()
                + "\",\"total_fee\":" + TradeBean.getInstance().getUnpaid_amount()
                + ",\"body\":\"" + body + "\"}}";

        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("查询支付结果请求参数:" + formBody.value(3));

        // Tag 19 identifies the payment-status query, as tag 18 does the payment itself.
        OkHttpHelper.getInstance().httpPost3(formBody, 19);
    }


//上传订单流水
public static void uploadDocno() {
    // Guards against a second upload of the same order; the flag has to be cleared before another
    // order can be uploaded.
    if (Global.isOrderSubmitted) {
        LogUtils.d("订单已提交，忽略重复提交请求");
        return;
    }

    List<String> Product_nos = new ArrayList<>();
    List<Double> qtys = new ArrayList<>();
    List<Double> pricetrues = new ArrayList<>();
    List<String> p_danpins = new ArrayList<>();
    List<String> p_zuhes = new ArrayList<>();
    String p_zhendan = "";
    List<Integer> paywayids = new ArrayList<>();
    List<Double> paywayprices = new ArrayList<>();
    List<String> paywaydess = new ArrayList<>();
    String juancode = escapeParam(Global.finalCouponId);
    String deviceNo = Build.SERIAL;
    // Line numbers start at 1 in cart order, as in getCoupon.
    int i = 1;
    List<String> linesList = new ArrayList<>();
    List<String> salesrepidsList = new ArrayList<>();
    List<String> check_paywaynoList = new ArrayList<>();

    //添加下单数据
    for (SaleBean s : TradeBean.getInstance().getItemsale()) {
        Product_nos.add(escapeParam(s.getBarcode()));
        qtys.add(s.getQty());
        pricetrues.add(s.getFinalprice());
        p_danpins.add(s.getDanpin() + "");
        p_zuhes.add(s.getZuhe() + "");
        // Overwritten on each pass, so the value sent is the whole-order field of the last cart
        // line, or "" when the cart is empty.
        p_zhendan = s.getZhengdan() + "";
        // Each line sends the id of its selected salesperson, kept in step with the lines array.
        salesrepidsList.add(s.getSelectName().getId());
        linesList.add("" + i++);
    }

    //添加支付流水数据
    for (PayDetailBean p : TradeBean.getInstance().getItempay()) {
        paywayids.add(p.getPaywayid());
        paywayprices.add(p.getPaywayprice());
        paywaydess.add(p.getPaywaydes());
        check_paywaynoList.add(escapeParam(p.getPaywayno()));
    }

    String productNo = StringUtil.stringListToString(Product_nos);
    String p_danpin = StringUtil.stringListToString(p_danpins);
    String p_zuhe = StringUtil.stringListToString(p_zuhes);
    String paywaydes = StringUtil.stringListToString(paywaydess);
    String lines = StringUtil.stringListToString(linesList);
    String salesrepids = StringUtil.stringListToString(salesrepidsList);
    String check_paywayno = StringUtil.stringListToString(check_paywaynoList);
    //无会员时传-1
    String vipId = "-1";
    if (TradeBean.getInstance().getItemvip().getP_vip_id().size() > 0) {
        vipId = TradeBean.getInstance().getItemvip().getP_vip_id().get(0);
    }

    // Sale-line arrays and payment arrays are separate: the server matches Product_no, qty,
    // pricetrue, p_danpin, p_zuhe, lines and salesrepids by position, and paywayid, paywayprice,
    // check_paywayno and paywaydes by position among themselves.
    String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_ADDORDER',values:[\"{'vipid':'"
            + vipId
            + "','c_store_id':'" + Global.STORE_ID
            + "','re_docno':'" + Global.DOCNO
            + "','Product_no':" + productNo
            + ",'cashierid':'" + Global.OPERATOR_ID
            + "','qty':" + qtys.toString()
            + ",'pricetrue':" + pricetrues.toString()
            + ",'p_danpin':" + p_danpin
            + ",'p_zuhe':" + p_zuhe
            + ",'p_zhendan':'" + p_zhendan
            + "','paywayid':" + paywayids.toString()
            + ",'paywayprice':" + paywayprices.toString()
            + ",'lines':" + lines
            + ",'salesrepids':" + salesrepids
            + ",'check_paywayno':" + check_paywayno
            + ",'paywaydes':" + paywaydes
            + ",'juancode':'" + juancode
            + "',device_no:'" + deviceNo
            + "',salesrep_id:'" + Global.selectCashierId
            + "',re_docdes:'" + escapeParam(TradeBean.getInstance().getRemark())
            + "'}\"]}}]";

    FormBody formBody = getBuilder()
            .add("transactions", value)
            .build();
    LogUtils.d("订单提交  请求参数 " + formBody.value(3));
    OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_UPLOAD_DOCNO);
    // Set only after the post call returns, so a call that throws before this point leaves the
    // order open for another attempt.
    Global.isOrderSubmitted = true;
}


    //查询门店信息
    public static void getStore() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        String date = df.format(new Date());
        String deviceNo = Build.SERIAL;
        // Sends today's date, the address returned by MD5Util.getIP and the device serial with the
        // store and cashier ids. Its tag, 21, is written as a literal rather than a ConstManager
        // constant.
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_GETSTORE',values:[\"{'c_store_id':'" + Global.STORE_ID
                + "','app_version':'" + getVersionName()
                + "','rdate':'" + date
                + "','ip':'" + MD5Util.getIP()
                + "','cashierid':'" + Global.OPERATOR_ID
                + "','device_no':'" + deviceNo
                + "'}\"]}}]";

        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("获取门店信息  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, 21);
    }


    //查询日报信息
    public static void getRcash() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        String date = df.format(new Date());
        // Requests the daily cash report for today, yyyyMMdd, for the current store and cashier.
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_RCASH',values:[\"{'c_store_id':'" + Global.STORE_ID
                + "','rdate':'" + date
                + "',cashierid:'" + Global.OPERATOR_ID
                + "'}\"]}}]";

        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("获取日报信息  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_RCASH_SELECT);
    }


    //查询营业员信息
    public static void getCashier() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        df.format(new Date());
        // Only the store and cashier ids are sent; the formatted date on the line above is not
        // used.
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_GETSALES',values:[\"{'c_store_id':'" + Global.STORE_ID
                + "','cashierid':'" + Global.OPERATOR_ID
                + "'}\"]}}]";

        FormBody formBody = getBuilder()
                .add("transactions", value)
                .build();
        LogUtils.d("获取营业员列表  请求参数 " + formBody.value(3));
        OkHttpHelper.getInstance().httpPost2(formBody, ConstManager.TAG_HTTP_CASHIER_SELECT);
    }


    //解析选择的会员
    public static VipBean analyzeSelectMember(String json) {
        // Each analyze method is a one-line GsonUtil parse of a reply into the named bean type;
        // several declare throws Exception so callers must handle parse failures.
        return GsonUtil.fromJson(json, VipBean.class);
    }

    //解析商品
    public static GoodsBean analyzeCommodity2(String json) throws Exception {
        return GsonUtil.fromJson(json, GoodsBean.class);
    }

    //解析生日券
    public static BirthdayCouponBean analyzeBirthdayCoupon(String json) throws Exception {
        return GsonUtil.fromJson(json, BirthdayCouponBean.class);
    }

    //解析优惠券
    public static CouponBean analyzeCoupon(String json) throws Exception {
        return GsonUtil.fromJson(json, CouponBean.class);
    }


    //解析选择的门店
    public static StoreBean analyzeSelectStore(String json) {
        return GsonUtil.fromJson(json, StoreBean.class);
    }


    public static String getVersionName() {
        // Reads versionName of this app's own package from the PackageManager, using the
        // application context.
        PackageManager pm = UtilsApp.getInstance().getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(UtilsApp.getInstance().getApplicationContext().getPackageName(), 0);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after NameNotFoundException; callers concatenate the result directly, so a
        // null would appear as the text "null" in app_version.
        return null;
    }
}

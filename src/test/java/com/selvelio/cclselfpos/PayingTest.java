package com.selvelio.cclselfpos;

import com.google.gson.JsonObject;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.http.PosHelper;
import com.selvelio.cclselfpos.utils.BillUtil;
import com.selvelio.cclselfpos.utils.EventbusUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The paying jobs: ChoosePay, coupons, ScanPay, PayError and Finish, against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
// a kiosk's tall portrait screen, so that ChoosePay's coupon list gets room for its rows
@Config(qualifiers = "w540dp-h960dp-port")
public class PayingTest {
    private final AppDriver app = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    @Before
    public void hosts() throws IOException {
        app.startHosts(Paths.get("stubs/servers/cloud-data.json"));
        app.launch();
        app.settings("101");
        app.line("restart");
    }

    @After
    public void stop() {
        app.stopHosts();
    }

    private void assertShows(String text) {
        assertTrue(app.screen(), app.texts().contains(text));
    }

    /** From Home to ChoosePay with the member card (or none) and the goods scanned on Trade. */
    private void toChoosePay(String card, String... goods) {
        if (card == null) {
            app.line("tap menu_btn_novip until TradeFragment");
        } else {
            app.line("tap menu_btn_vip until 条码卡");
            app.line("scan " + card + " until TradeFragment");
        }
        for (int i = 0; i < goods.length; i++) {
            app.line("scan " + goods[i] + " until 共" + (i + 1) + "件");
        }
        app.line("tap menu_btn_trade_pay until ChoosePayFragment");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / ChoosePayFragment"));
    }

    private void applyCoupon(String code, String shows) {
        app.line("tap btn_choose_coupon until 卡券优惠");
        app.line("scan " + code + " until " + shows);
    }

    /** A member buys two items with a coupon and a pending scan payment; the ERP records both payments. */
    @Test
    public void wholePurchaseRunsToFinishAndTheErpRecordsIt() throws IOException {
        toChoosePay("8800100001", "6970000000042", "6970000000066");
        assertShows("¥ 31.4 | 优惠金额： | ¥ 1.3 | 已付金额： | ¥ 0.0 | 待付金额： | ¥ 31.4");

        // hastips 0: the confirm popup with the notes split into lines
        applyCoupon("CP20240001", "确认使用");
        assertShows("确认使用满30减10优惠券? | 本次抵扣：10.00 元 | 剩余余额：0.00 元 | 本券不找零，不兑换现金 | 有效期至：2099-12-31");
        app.line("tap btn_upgrade_confirm");
        assertShows("已付金额： | ¥ 10.0 | 待付金额： | ¥ 21.4");

        app.line("tap btn_choose_alipay until ScanPayFragment");
        assertShows("￥ 21.40");
        // a pending code: PayByMd answers 1111, QueryByMd settles it, then ZH_ADDORDER
        app.line("scan 134567890123456789 until FinishFragment");
        app.settle(1000);
        String docno = Global.DOCNO;
        assertShows("￥ 31.40 | 共 2 件商品 | 商品总额： | ￥ 32.70 | 优惠金额： | ￥ 1.30");
        assertShows("是否打印小票？");
        assertEquals(docno, com.selvelio.cclselfpos.data.Config.getLastBillId());
        assertTrue(BillUtil.readBill(docno).contains("6970000000066"));
        String day = rcash();
        assertTrue(day, day.contains("\"p_paywayname\":[\"优惠券\",\"综合支付\"]") && day.contains("\"p_tot_actual\":[10.0,21.4]"));

        app.line("tap btn_pay_finish_return");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment"));
        assertEquals(0, TradeBean.getInstance().getItemsale().size());
        assertEquals("", Global.DOCNO);
    }

    /** The day totals the ERP stand-in keeps for store 101 and operator 01, as ZH_RCASH gives them. */
    private static String rcash() throws IOException {
        String value = "[{id:112,command:'ExecuteSQL',params:{name:'ZH_RCASH',values:[\"{'c_store_id':'101','rdate':'"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "',cashierid:'01'}\"]}}]";
        Request request = new Request.Builder().url(Global.HTTP_URL + "/servlets/binserv/Rest")
                .post(PosHelper.getBuilder().add("transactions", value).build()).build();
        return new OkHttpClient().newCall(request).execute().body().string().replace("\\\"", "\"");
    }

    /** Cancel in the popup, cancel on the coupon row and the return button release the coupon and go back to the cart; so does the timer. */
    @Test
    public void choosePayReleasesCouponsAndReturnsToTheCart() {
        toChoosePay(null, "6970000000042", "6970000000066");
        assertShows("¥ 32.7 | 优惠金额： | ¥ 0.0 | 已付金额： | ¥ 0.0 | 待付金额： | ¥ 32.7");

        applyCoupon("CP20240001", "确认使用");
        app.line("tap btn_upgrade_cancel");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment"));

        app.line("tap menu_btn_trade_pay until ChoosePayFragment");
        applyCoupon("CP20240001", "确认使用");
        app.line("tap btn_upgrade_confirm");
        assertShows("已使用的优惠券");
        app.line("tap tv_cancel");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment"));
        assertEquals(0, TradeBean.getInstance().getItempay().size());

        app.line("tap menu_btn_trade_pay until ChoosePayFragment");
        applyCoupon("CP20240001", "确认使用");
        app.line("tap btn_upgrade_confirm");
        app.line("tap btn_choose_return");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment"));
        assertEquals(0, TradeBean.getInstance().getItempay().size());

        // the coupon was released each time, so it still applies; the timer leaves when nothing is paid
        app.line("tap menu_btn_trade_pay until ChoosePayFragment");
        app.line("wait 121");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment"));
    }

    /** A stored-value card that covers the whole amount submits the order at once; Finish's timer goes Home. */
    @Test
    public void fullCoverCardSubmitsAtOnce() {
        toChoosePay(null, "6970000000011");
        applyCoupon("CZK8800001", "FinishFragment");
        app.settle(1000);
        assertShows("￥ 2.00 | 共 1 件商品");
        app.line("wait 9");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment"));
        assertEquals(0, TradeBean.getInstance().getItemsale().size());
    }

    /** A coupon that does not go with promotions reprices the lines at list price before its deduction. */
    @Test
    public void overPromoCouponRepricesTheLines() throws IOException {
        toChoosePay(null, "6970000000035");
        assertShows("¥ 6.9 | 优惠金额： | ¥ 1.6");
        applyCoupon("CP20240002", "¥ 3.5");
        assertShows("¥ 8.5 | 优惠金额： | ¥ 0.0 | 已付金额： | ¥ 5.0 | 待付金额： | ¥ 3.5");
        assertEquals(8.5, TradeBean.getInstance().getItemsale().get(0).getFinalprice(), 0);

        // ScanPay's return button goes back to ChoosePay, the coupon kept
        app.line("tap btn_choose_alipay until ScanPayFragment");
        app.line("tap btn_order_return");
        assertShows("已付金额： | ¥ 5.0 | 待付金额： | ¥ 3.5");
        app.line("tap btn_choose_alipay until ScanPayFragment");
        app.line("scan 281234567890123456 until FinishFragment");
        app.settle(1000);
        String day = rcash();
        assertTrue(day, day.contains("\"p_tot_actual\":[5.0,3.5]"));
    }

    /** WeChat: a code of the wrong form is refused; a declined one shows its message and the query button, then PayError. */
    @Test
    public void declinedPaymentGoesToPayErrorWhoseRetryFindsItPaid() {
        toChoosePay(null, "6970000000059");
        app.line("tap btn_choose_wechatpay until ScanPayFragment");
        assertEquals("0", Global.payType);
        assertShows("￥ 4.50");

        app.line("scan 991234567890123456");
        assertShows("请您扫描正确的付款码！");
        app.line("wait 6");

        app.line("scan 287654321098765432 until 支付网关超时");
        assertShows("如支付成功 请点击查询按钮重查支付结果");
        app.line("wait 6");
        app.line("tap btnSearch");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / PayErrorFragment"));
        assertShows("支付失败");

        // close asks first, then goes back to ChoosePay
        app.line("tap btn_payerror_return");
        assertShows("请再次确认没有扣款成功吗？");
        app.line("tap button1");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / ChoosePayFragment"));

        // the same code again, and this time the retry on PayError finds it paid
        app.line("tap btn_choose_wechatpay until ScanPayFragment");
        app.line("scan 287654321098765432 until 支付网关超时");
        app.line("wait 6");
        app.line("tap btnSearch");
        app.line("tap btn_payretry_return");
        app.settle(1000);
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / FinishFragment"));
    }

    /**
     * The pay button with an unpaid part: the ERP refuses the order and PayError shows it, whose close returns to
     * ChoosePay; an order refused after a scan payment shows PayError's submit-failure form, whose close goes Home.
     */
    @Test
    public void refusedOrderShowsPayError() {
        toChoosePay(null, "6970000000011");
        app.line("tap btn_pay");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / PayErrorFragment"));
        assertShows("整单提交失败!");
        assertFalse(Global.isOrderSubmitted);
        app.line("tap btn_payerror_return");
        app.line("tap button1");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / ChoosePayFragment"));

        // the ERP stand-in records every paid order, so its refusal after a payment comes from here
        app.line("tap btn_choose_alipay until ScanPayFragment");
        app.line("scan 287654321098765432 until 支付网关超时");
        JsonObject refused = new JsonObject();
        refused.addProperty("p_code", "-1");
        refused.addProperty("p_message", "库存不足");
        HttpResultBean reply = new HttpResultBean();
        reply.setTrue(true);
        reply.setTag(20);
        reply.setObject(refused);
        EventbusUtil.post(reply);
        app.settle(500);
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / PayErrorFragment"));
        assertShows("提交失败 | 订单号：" + Global.DOCNO + "。 库存不足请联系门店工作人员！");
        assertShows("关闭");
        assertTrue(Global.isErrorBySendorder);
        app.line("tap btn_payerror_return");
        assertShows("确认工作人员已经拍照保存了吗？");
        app.line("tap button1");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment"));
    }
}

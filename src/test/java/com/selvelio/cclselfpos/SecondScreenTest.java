package com.selvelio.cclselfpos;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvelio.cclselfpos.activities.MainActivity;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.selvelio.cclselfpos.entity.TradeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second screen (MainPresentation) on a kiosk with a second display. */
@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {
    private static final String WATER = "6970000000011";
    private static final String COLA = "6970000000028";
    private static final String BREAD = "6970000000042";
    private static final String SOAP = "6970000000066";
    /** CP20240001 on the letter keyboard, whose caps key holds for one key. */
    private static final String COUPON = "press 2:numAbcView 清空 ; tap 2:btn_s_caps ; keys 2:numAbcView C ; "
            + "tap 2:btn_s_caps ; keys 2:numAbcView P20240001 ; tap 2:btn_ok";
    private final AppDriver app = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    @Before
    public void start() throws IOException {
        app.startHosts(Paths.get("stubs/servers/cloud-data.json"));
        app.launch();
        app.settings("101");
        app.line("display add");
        app.line("restart");
    }

    @After
    public void stop() {
        app.stopHosts();
        // the app's process would end here: later tests' apps start without a second display
        Global.Z5Flag = true;
        MainActivity.mainPresentation = null;
    }

    /** The second screen's own window, as the start command prints it. */
    private String second() {
        for (String l : app.screen().split("\n")) {
            if (l.trim().startsWith("second screen: ")) {
                return l.trim();
            }
        }
        return "";
    }

    private boolean shows(String text) {
        return second().contains(text);
    }

    /** Repeats the lines (joined by " ; ") until the second screen shows the text: the device check drops most calls. */
    private void until(String lines, String text) {
        for (int i = 0; i < 100 && !shows(text); i++) {
            for (String l : lines.split(" ; ")) {
                app.line(l);
            }
        }
        assertTrue(app.screen(), shows(text));
    }

    private void keypad(String code, String text) {
        until("tap 2:btn_clear ; keys 2:numberView " + code + " ; tap 2:btn_NumberYes", text);
    }

    /** The cart's item count as the app holds it (the screens show it only after a reply). */
    private static double cartQty() {
        double q = 0;
        for (SaleBean b : TradeBean.getInstance().getItemsale()) {
            q += b.getQty();
        }
        return q;
    }

    private int background() {
        return ((ColorDrawable) app.find("2:mainBg").getBackground()).getColor();
    }

    @Test
    public void headerShowsStoreOperatorAndATickingClock() {
        assertTrue(second(), second().startsWith("second screen: 门店号:101 | 收款员:01 | "));
        String time = second().split(" \\| ")[2];
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        app.line("sleep 2");
        assertNotEquals(time, second().split(" \\| ")[2]);
    }

    /** Keypad digits go into the box and clear empties it; a barcode confirmed on Home opens Trade and adds the item. */
    @Test
    public void keypadBarcodeOpensTradeAndAddsTheItem() {
        app.line("keys 2:numberView 697");
        assertTrue(second(), shows("{697}"));
        app.line("tap 2:btn_clear");
        assertTrue(second(), shows("{(请输入商品条码)}"));

        for (int i = 0; i < 10 && !app.screen().startsWith("[MainActivity / TradeFragment]"); i++) {
            app.line("tap 2:btn_clear");
            app.line("keys 2:numberView " + WATER);
            app.line("tap 2:btn_NumberYes");
        }
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment]"));
        keypad(WATER, "矿泉水 550ml");
        assertTrue(second(), shows("收款金额: ¥2.0 折扣: ¥0.0 件数: 1.0"));
        assertTrue(app.screen(), app.texts().contains("共1件 合计¥2.00"));

        // a code the ERP does not know: the info pop, closed by its button
        keypad("6970000000099", "商品不存在：6970000000099 | 确定");
        app.line("tap 2:presentation_info_btn");
        assertFalse(second(), shows("商品不存在"));
    }

    /** A paid order opens the print pop on Finish: print runs the receipt job and closes the pop. */
    @Test
    public void finishShowsThePrintPop() throws InterruptedException {
        keypad(WATER, "矿泉水");
        // the stored-value card pays it all and the order goes in
        until("tap 2:btnCoupon", "卡券优惠");
        app.line("type 2:mNumberEdit CZK8800001");
        app.line("tap 2:btn_ok");
        assertTrue(second(), shows("储值卡 | CZK8800001 | 2.0 | 取消"));
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / FinishFragment"));
        assertTrue(second(), shows("是否打印小票？ | 不打印 | 打印小票"));
        Global.finalCouponId = "99";
        app.line("tap 2:btn_print");
        assertFalse(second(), shows("是否打印小票？"));
        for (int i = 0; i < 50 && !Global.finalCouponId.equals("-1"); i++) {
            Thread.sleep(100);
        }
        assertEquals("-1", Global.finalCouponId);
    }

    /** The letter keyboard: member (type 1), coupon (type 3) refusing Chinese characters, reprint (type 4) prefilled. */
    @Test
    public void letterKeyboardEntersMemberCouponAndBillNumber() {
        keypad(WATER, "矿泉水");
        app.line("tap 2:btnVip");
        assertTrue(second(), shows("会员登录 | 请输入VIP卡号"));
        until("press 2:numAbcView 清空 ; keys 2:numAbcView 8800100001 ; tap 2:btn_ok", "金卡会员 | 积分: 1280");
        assertEquals("李华", TradeBean.getInstance().getItemvip().getP_name().get(0));
        assertFalse(second(), shows("请输入VIP卡号"));

        // clears the lock a dropped repricing after the member leaves, then to the coupon pop
        until("row 2:recycler_sku 1 btn_add", "件数: 2.0");
        until("tap 2:btnCoupon", "卡券优惠");
        app.line("type 2:mNumberEdit 券CP20240001");
        app.line("tap 2:btn_ok");
        // refused and cleared: no lookup, whose answer would show in the field
        app.line("wait 2");
        assertTrue(second(), shows("{(请输入卡/券)}"));
    }

    @Test
    public void reprintPopIsPrefilledWithTheLastBill() {
        Config.putLastBillId("101-0001-000042");
        app.line("tap 2:btnMenu");
        assertTrue(second(), shows("菜单 | 重打小票 | 关闭"));
        app.line("tap 2:btnMenuPopClose");
        assertFalse(second(), shows("重打小票"));
        app.line("tap 2:btnMenu");
        app.line("tap 2:btnPrintBill");
        assertTrue(second(), shows("重打小票 | 请输入小票号重打小票 | {101-0001-000042}"));
        app.line("tap 2:numPopClose");
        assertFalse(second(), shows("重打小票"));
    }

    /** On Trade the member button opens both member entries; the salesperson grid binds the pick to the items. */
    @Test
    public void memberButtonAndSalespersonGridOnTrade() {
        keypad(BREAD, "全麦面包");
        app.line("tap 2:btnVip");
        assertTrue(app.screen(), app.texts().contains("条码卡、电子会员卡可以直接扫描"));
        assertTrue(second(), shows("会员登录 | 请输入VIP卡号"));
        // the main dialog's close (a key the device check drops too) closes both
        for (int i = 0; i < 100 && shows("请输入VIP卡号"); i++) {
            app.line("tap img_close");
        }
        assertFalse(second(), shows("请输入VIP卡号"));

        app.line("tap 2:btnSaler");
        assertTrue(second(), shows("请选择导购员 | 张敏 | 王磊 | 陈静 | 关闭"));
        app.line("press 2:gridSalerView 王磊");
        assertFalse(second(), shows("请选择导购员"));
        assertTrue(second(), shows("全麦面包 400g | 6970000000042 | 王磊"));
        assertEquals("2002", TradeBean.getInstance().getSalesrepId());
    }

    /** Alipay opens the scan page with the phone-pay pop; the coupon confirm pop: don't use, then use. */
    @Test
    public void payButtonsAndTheCouponConfirmPop() {
        keypad(BREAD, "全麦面包");
        keypad(SOAP, "洗手液");
        until("tap 2:btnAli", "手机支付 | 手机条码支付");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / ScanPayFragment]"));
        assertTrue(second(), shows("取消支付"));
        app.line("tap btn_order_return");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / ChoosePayFragment]"));
        app.line("tap 2:tvDel");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment]"));
        assertTrue(second(), shows("整单取消"));
        // back on Trade the cart is asked again; when the device check drops that, the pay buttons wait
        // for a reply: a plus brings one
        until("row 2:recycler_sku 1 btn_add", "件数: 3.0");

        until("tap 2:btnCoupon", "卡券优惠");
        until(COUPON, "确认使用满30减10优惠券?");
        app.line("tap 2:btnNoUse");
        assertFalse(second(), shows("确认使用"));
        assertEquals(0, TradeBean.getInstance().getItempay().size());

        until("tap 2:btnCoupon", "卡券优惠");
        until(COUPON, "确认使用满30减10优惠券?");
        app.line("tap 2:btnUse");
        assertTrue(second(), shows("CP20240001"));
        assertTrue(second(), shows("已收金额: ¥10.0"));
    }

    /** Row tap highlights; plus flashes green, minus orange; the whole order is cancelled. */
    @Test
    public void cartRowsFlashAndCancel() {
        keypad(WATER, "矿泉水");
        keypad(COLA, "可乐");
        RecyclerView list = (RecyclerView) app.find("2:recycler_sku");
        app.line("row 2:recycler_sku 1");
        assertEquals(R.drawable.drawable_round_blue_shape_item, shadowOf(
                list.getChildAt(0).getBackground()).getCreatedFromResId());

        until("row 2:recycler_sku 1 btn_add", "件数: 3.0");
        assertTrue(second(), shows("矿泉水 550ml | 6970000000011 | ¥ 2.00 | ¥ 4.00 | － | 2 |"));
        // a minus whose repricing is dropped has already taken one off, so plus puts it back
        for (int i = 0; i < 100 && !shows("件数: 2.0"); i++) {
            app.line("row 2:recycler_sku 1 btn_reduce");
            for (int k = 0; k < 100 && !shows("件数: 2.0") && cartQty() < 3; k++) {
                app.line("row 2:recycler_sku 1 btn_add");
            }
        }
        assertTrue(second(), shows("矿泉水 550ml | 6970000000011 | ¥ 2.00 | ¥ 2.00 | － | 1 |"));
        // delete takes the line out (a dropped one too: the keypad adds it again)
        for (int i = 0; i < 100 && !shows("件数: 1.0"); i++) {
            app.line("row 2:recycler_sku 2 btn_item_delete");
            for (int k = 0; k < 100 && !shows("件数: 1.0") && cartQty() < 2; k++) {
                app.line("tap 2:btn_clear");
                app.line("keys 2:numberView " + COLA);
                app.line("tap 2:btn_NumberYes");
            }
        }
        assertFalse(second(), shows("可乐"));

        // the main screen's plus flashes the second screen green for about four seconds, its minus orange
        app.line("row recycler_trade 1 btn_item_plus");
        assertEquals(0xFF5CB85C, background());
        app.line("sleep 5");
        assertEquals(0xFF0B2354, background());
        until("row 2:recycler_sku 1 btn_add", "件数: 2.0");
        app.line("row recycler_trade 1 btn_item_minus");
        assertEquals(0xFFFF8C00, background());

        app.line("tap 2:tvDel");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment]"));
        assertTrue(second(), shows("件数: 0.0"));
        assertEquals(0, TradeBean.getInstance().getItemsale().size());
    }

    /** Idle on Home the banner comes up; a touch hides it, and it stays hidden once items exist. */
    @Test
    public void idleAdvertShowsOnHomeAndHides() {
        for (int i = 0; i < 20 && !shows("[advert]"); i++) {
            app.line("sleep 1");
        }
        assertTrue(second(), shows("[advert]"));
        View banner = app.find("2:banner");
        app.touch(banner);
        app.line("sleep 2");
        assertEquals(View.GONE, banner.getVisibility());

        keypad(WATER, "矿泉水");
        app.line("sleep 15");
        assertFalse(second(), shows("[advert]"));
    }
}

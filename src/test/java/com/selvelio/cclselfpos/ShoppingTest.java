package com.selvelio.cclselfpos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.selvelio.cclselfpos.entity.TradeBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shopping jobs: members, scanning, the cart. Global.CJFLag drops most member lookups, scans,
 * item changes and keypad presses on this machine, so each gated action is repeated, boundedly.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
    private static final String WATER = "6970000000011";
    private static final String COLA = "6970000000028";
    private static final String CHIPS = "6970000000035";

    private final AppDriver app = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    @After
    public void stop() {
        // Closing the app destroys its dialogs, whose static instances would outlive the test.
        app.activity().finish();
        app.settle(500);
        app.stopHosts();
    }

    /** A new install pointed at the stand-ins; each later start asks the cloud for the VIP type. */
    private void open(String vipType, String erpData, int starts) throws IOException {
        Path cloud = Files.createTempFile("cloud", ".json");
        Files.writeString(cloud, Files.readString(Paths.get("stubs/servers/cloud-data.json"))
                .replace("\"paramValue\": \"3\"", "\"paramValue\": \"" + vipType + "\""));
        Path erp = Files.createTempFile("erp", ".json");
        Files.writeString(erp, erpData);
        app.startHosts(erp, cloud);
        app.launch();
        app.settings("101");
        for (int i = 0; i < starts; i++) {
            app.line("restart");
        }
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment]"));
    }

    private void open(int starts) throws IOException {
        open("3", Files.readString(Paths.get("stubs/servers/erp-data.json")), starts);
    }

    private boolean shows(String text) {
        return app.screen().contains(text);
    }

    private void until(String line, String text) {
        for (int i = 0; i < 200 && !shows(text); i++) {
            app.line(line);
        }
        assertTrue(app.screen(), shows(text));
    }

    private boolean inCart(String code) {
        for (SaleBean s : TradeBean.getInstance().getItemsale()) {
            if (s.getBarcode().equals(code)) {
                return true;
            }
        }
        return false;
    }

    private SaleBean line(String code) {
        for (SaleBean s : TradeBean.getInstance().getItemsale()) {
            if (s.getBarcode().equals(code)) {
                return s;
            }
        }
        throw new AssertionError("not in the cart: " + code);
    }

    private void nonMember() {
        until("tap menu_btn_novip", "输入条码");
    }

    /** The search button's keypad: its confirm is repeated until the lookup goes through. */
    private void keypad(String button, String code) {
        app.line("tap " + button);
        app.line("type edt_popup_number_input " + code);
        for (int i = 0; i < 400 && !inCart(code) && !shows("提示信息"); i++) {
            app.line("tap btn_number_confirm");
        }
    }

    /**
     * A scan on Trade. One the device check drops leaves the page waiting ("请稍候…") with the scanner
     * shut; the return button's "取消" keeps the trade and opens the scanner again.
     */
    private void scan(String code) {
        for (int i = 0; i < 100 && !inCart(code); i++) {
            if (shows("请稍候")) {
                app.line("tap menu_btn_trade_return");
                app.line("tap button2");
            }
            app.line("scan " + code);
        }
        assertTrue(app.screen(), inCart(code));
    }

    /** A scan on Home opens Trade; until the item is in, the trade is cancelled and scanned again. */
    private void scanOnHome(String code) {
        for (int i = 0; i < 100 && !inCart(code); i++) {
            if (i > 0) {
                app.line("tap menu_btn_trade_return");
                app.line("tap button1");
            }
            app.line("scan " + code);
            assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment]"));
        }
        assertTrue(app.screen(), inCart(code));
    }

    /** The row of a cart line, scrolled into view. */
    private View row(String code) {
        int position = TradeBean.getInstance().getItemsale().indexOf(line(code));
        RecyclerView list = (RecyclerView) app.find("recycler_trade");
        list.scrollToPosition(position);
        app.settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View button(String code, int id) {
        return row(code).findViewById(id);
    }

    /** Taps; true if the tap sent its request (the device check drops most), then lets the reply in. */
    private boolean sends(View v) {
        assertFalse(Global.ProcessFlag);
        v.performClick();
        boolean sent = Global.ProcessFlag;
        app.settle(1000);
        return sent;
    }

    private String totals() {
        return ((TextView) app.find("tv_trade_qty")).getText() + " " + ((TextView) app.find("tv_trade_payamount")).getText();
    }

    /** Member login from Home: the keypad looks the number up as VipType says; one match opens Trade. */
    @Test
    public void memberLogsInFromHomeByTheNumberVipTypeNames() throws IOException {
        // A second member shares 李华's phone.
        open("2", Files.readString(Paths.get("stubs/servers/erp-data.json")).replace("\"members\": [",
                "\"members\": [\n    {\"id\": \"30009\", \"name\": \"李明\", \"phone\": \"13800138000\", \"card\": \"8800100009\","
                        + " \"birthday\": \"2015-01-01\", \"level\": \"普通会员\", \"points\": 0},"), 2);
        assertEquals("2", Global.VIP_TYPE);
        until("tap menu_btn_vip", "请输入会员码");
        // VipType 2 looks up phones: a card number finds no one.
        until("scan 8800100001", "会员查询错误！");
        assertTrue(app.screen(), shows("未找到会员：8800100001"));
        app.line("wait 6");
        until("scan 13800138000", "该手机号绑定多条会员信息");
        app.line("wait 6");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment / NumberInputDialog]"));

        until("scan 13900139000", "积分: 56");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment]"));
        assertTrue(app.screen(), shows("普通会员"));
        assertEquals("30002", TradeBean.getInstance().getItemvip().getP_vip_id().get(0));
    }

    /** Non-member start, and a scan on Home: Trade opens with the item; removing the last line empties the cart. */
    @Test
    public void homeStartsATradeWithOrWithoutAScan() throws IOException {
        open(1);
        nonMember();
        assertTrue(app.screen(), shows("共0件 合计¥0.00 优惠¥0.00"));
        app.line("tap menu_btn_trade_return");
        app.line("tap button1");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment]"));

        scanOnHome(WATER);
        assertEquals("共1件 合计¥2.00 优惠¥0.00 ¥ 2.00", totals());
        assertTrue(app.screen(), shows("矿泉水 550ml"));

        // The last line goes without asking the server.
        app.tap("btn_item_delete", 1);
        assertTrue(TradeBean.getInstance().getItemsale().isEmpty());
        assertEquals("共0件 合计¥0.00 优惠¥0.00 ¥ 0.00", totals());
        assertFalse(app.screen(), shows("矿泉水"));
    }

    /** Adding items on Trade: scan, the search button's keypad, the input box; unknown and URL-like codes. */
    @Test
    public void tradeAddsItemsTheServerPrices() throws IOException {
        open(1);
        nonMember();
        scan(WATER);
        keypad("menu_btn_trade_search", CHIPS);
        keypad("edt_trade_input", COLA);
        assertTrue(inCart(CHIPS) && inCart(COLA));
        // 薯片 is on promotion at 6.90 instead of 8.50.
        assertEquals(6.9, line(CHIPS).getFinalprice(), 0.001);
        assertEquals("共3件 合计¥14.00 优惠¥1.60 ¥ 12.40", totals());

        keypad("menu_btn_trade_search", "6970009999999");
        assertTrue(app.screen(), shows("商品不存在：6970009999999"));
        app.line("wait 6");
        for (int i = 0; i < 100 && shows("商品条码 |"); i++) {
            app.line("tap img_close");
        }

        // A URL is no barcode: no request, the scanner stays open.
        app.line("scan https://shop.example/p/" + COLA);
        assertFalse(app.screen(), shows("请稍候"));
        assertEquals(3, TradeBean.getInstance().getItemsale().size());
    }

    /** Plus, minus and delete reprice the cart through the server; pay opens ChoosePay. */
    @Test
    public void cartLinesChangeAndReprice() throws IOException {
        open(1);
        nonMember();
        keypad("menu_btn_trade_search", CHIPS);
        keypad("menu_btn_trade_search", COLA);

        for (int i = 0; i < 100 && !sends(button(CHIPS, R.id.btn_item_plus)); i++) {
        }
        assertEquals("共3件 合计¥20.50 优惠¥3.20 ¥ 17.30", totals());

        // A minus the device check drops has already taken one off locally; a plus puts it back.
        for (int i = 0; i < 100 && !sends(button(CHIPS, R.id.btn_item_minus)); i++) {
            for (int k = 0; k < 100 && !sends(button(CHIPS, R.id.btn_item_plus)); k++) {
            }
        }
        assertEquals(1.0, line(CHIPS).getQty(), 0);
        assertEquals("共2件 合计¥12.00 优惠¥1.60 ¥ 10.40", totals());

        // A dropped delete has already taken the line out locally; the keypad adds it again.
        for (int i = 0; i < 100 && !sends(button(COLA, R.id.btn_item_delete)); i++) {
            keypad("menu_btn_trade_search", COLA);
        }
        assertFalse(inCart(COLA));
        assertEquals("共1件 合计¥8.50 优惠¥1.60 ¥ 6.90", totals());

        app.line("tap menu_btn_trade_pay");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / ChoosePayFragment]"));
        assertTrue(app.screen(), shows("¥ 6.9"));
    }

    /** A member joining during the trade reprices the cart; the member popup shows who it is. */
    @Test
    public void memberDuringTheTradeRepricesTheCart() throws IOException {
        open(2);
        // The reprice after the lookup is dropped most of the time and is not asked again, so the
        // trade starts over until it goes through.
        for (int i = 0; i < 80; i++) {
            scanOnHome(COLA);
            assertEquals("共1件 合计¥3.50 优惠¥0.00 ¥ 3.50", totals());
            until("tap btn_vip", "请输入会员码");
            until("scan 8800100001", "积分: 1280");
            if (totals().endsWith("¥ 3.00")) {
                break;
            }
            app.line("tap menu_btn_trade_return");
            app.line("tap button1");
        }
        assertEquals("共1件 合计¥3.50 优惠¥0.50 ¥ 3.00", totals());
        assertTrue(app.screen(), shows("金卡会员"));

        app.line("tap img_trade_vip");
        assertTrue(app.screen(), shows("姓名：李华 | 卡号：8800100001 | 积分：1280 | 等级：金卡会员"));
        app.line("tap btn_vip_info_close");
        assertFalse(app.screen(), shows("姓名："));
    }

    /** The salesperson spinner loads the salespeople, binds the pick to the trade and its lines, then to the highlighted line only. */
    @Test
    public void salespersonBindsToTheTradeThenToTheHighlightedLine() throws IOException {
        open(1);
        nonMember();
        keypad("menu_btn_trade_search", WATER);
        keypad("menu_btn_trade_search", COLA);
        // As if Home's salespeople query had not answered: the spinner asks the server first.
        Global.cashierIds = new String[]{"-1"};
        Global.cashierNames = new String[]{""};
        app.line("tap sp_cashier");
        assertEquals(4, Global.cashierIds.length);
        app.line("pick 王磊");
        assertEquals("2002", TradeBean.getInstance().getSalesrepId());
        List<SaleBean> lines = TradeBean.getInstance().getItemsale();
        assertEquals("王磊", lines.get(0).getSelectName().getName());
        assertEquals("王磊", lines.get(1).getSelectName().getName());

        row(COLA).performClick();
        app.settle(500);
        app.line("tap sp_cashier");
        app.line("pick 陈静");
        assertEquals("2002", TradeBean.getInstance().getSalesrepId());
        assertEquals("王磊", line(WATER).getSelectName().getName());
        assertEquals("陈静", line(COLA).getSelectName().getName());
        assertEquals("陈静", ((TextView) button(COLA, R.id.tv_name)).getText().toString());
    }

    /** Remark, the empty-cart pay button, and the idle timeout that clears the trade and goes Home. */
    @Test
    public void remarkThenIdleTimeoutClearsTheTrade() throws IOException {
        open(2);
        until("tap menu_btn_vip", "请输入会员码");
        until("scan 8800100001", "积分: 1280");

        app.line("tap et_remark");
        app.line("tap btn_NumberFour");
        app.line("tap btn_NumberTwo");
        app.line("tap btn_NumberYes");
        assertEquals("42", ((TextView) app.find("et_remark")).getText().toString());
        assertEquals("42", TradeBean.getInstance().getRemark());

        app.line("tap menu_btn_trade_pay");
        assertTrue(app.screen(), shows("对不起，金额大于0才能付款！"));
        app.line("tap button1");

        app.line("wait 121");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment]"));
        assertEquals("", TradeBean.getInstance().getRemark());
        assertEquals("", TradeBean.getInstance().getItemvip().getPhone());
        nonMember();
        assertTrue(app.screen(), shows("会员登录 | {(备注)}"));
    }

    /** Five quick taps: on Home's version with the local password to Settings; on Trade's logo with the server's user to Func. */
    @Test
    public void hiddenAdminEntries() throws IOException {
        open(1);
        app.line("taps tv_appVersion 4");
        assertFalse(app.screen(), shows("管理员登录"));
        app.line("taps tv_appVersion 5");
        app.line("type et_email anyone");
        app.line("type et_password wrong");
        app.line("tap btn_login");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / HomeFragment]"));
        assertFalse(app.screen(), shows("管理员登录"));
        app.line("taps tv_appVersion 5");
        app.line("type et_email anyone");
        app.line("type et_password Selfpos-2024");
        app.line("tap btn_login");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / SettingFragment]"));

        app.line("restart");
        nonMember();
        app.line("taps img_ccl_logo 5");
        app.line("type et_email manager@shop.example");
        app.line("type et_password wrong");
        app.line("tap btn_login");
        assertTrue(app.screen(), shows("登录失败！"));
        assertTrue(app.screen(), shows("用户名或密码错误"));
        app.line("wait 6");
        app.line("taps img_ccl_logo 5");
        app.line("type et_email manager@shop.example");
        app.line("type et_password Admin-123");
        app.line("tap btn_login");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / FuncFragment]"));
    }
}

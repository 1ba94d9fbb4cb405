/*
 * Checks receipt printing against the USB printer AppDriver provides, whose printed text shows
 * control codes as bracketed tags, and checks the bill records that reprints read back. Most tests
 * open the app for store 101, attach the printer with a `printer` line, and reach Finish through
 * buy() or the Func page through toFunc(). Output is captured with receipt(), which slices the
 * printer's text from its length before an action up to the cut. start() resets the
 * UsbPrintManager singleton before the hosts come up, and stop() closes the app, the printer and
 * the hosts in that order.
 */
package com.selvelio.cclselfpos;

import android.content.DialogInterface;
import android.os.Environment;

import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.device.printer.MsUsbPrinter;
import com.selvelio.cclselfpos.device.printer.UsbPrintManager;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.ui.dialogs.DialogHelper;
import com.selvelio.cclselfpos.utils.BillUtil;
import com.selvelio.cclselfpos.utils.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Receipts on the USB printer stand-in (AppDriver's `printer` lines) and the bill records behind reprints. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    /**
     * Driver output goes to an in-memory stream that is never read.
     */
    private final AppDriver app = new AppDriver(new PrintStream(new ByteArrayOutputStream()));

    @Before
    public void start() throws IOException {
        // a fresh process: nothing left open by an earlier test's app in the printer singleton
        UsbPrintManager.getInstance().onDestory();
        app.startHosts(Paths.get("stubs/servers/cloud-data.json"));
    }

    /** The app, set up for the store. */
    private void open() {
        app.launch();
        app.settings("101");
        app.line("restart");
    }

    @After
    public void stop() {
        app.close();
        app.printer.stop();
        app.stopHosts();
    }

    /** Non-member purchase paid in full by the stored-value card, up to Finish's print dialog. */
    private void buy() {
        app.line("tap menu_btn_novip until TradeFragment");
        app.line("scan 6970000000011 until 矿泉水");
        app.line("tap menu_btn_trade_pay until ChoosePayFragment");
        app.line("tap btn_choose_coupon");
        app.line("type edt_popup_number_input CZK8800001");
        // the card is looked up on a confirm the device check lets through; the dialog then closes
        for (int i = 0; i < 30 && DialogHelper.mInputDialog != null && !app.texts().contains("是否打印小票"); i++) {
            app.line("tap btn_number_confirm");
        }
        // Then up to 50 pauses, about 5 s of real time and 5 s of app clock, for Finish's print
        // question to appear; the loop exits early once it does.
        for (int i = 0; i < 50 && !app.texts().contains("是否打印小票"); i++) {
            pause();
        }
    }

    /** Five quick taps on Trade's logo with an empty cart, then the admin login. */
    private void toFunc() {
        app.line("tap menu_btn_novip until TradeFragment");
        app.line("taps img_ccl_logo 5");
        app.line("type et_email manager@shop.example");
        app.line("type et_password Admin-123");
        app.line("tap btn_login");
        // the ERP's answer, in real time
        for (int i = 0; i < 50 && !app.screen().startsWith("[MainActivity / FuncFragment]"); i++) {
            pause();
        }
        // A login that never gets an answer fails here, with the screen shown.
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / FuncFragment]"));
    }

    /** 100 ms of real time for the hosts' threads, then 100 ms of the app's clock. */
    private void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than swallowed, so a caller can still see it.
            Thread.currentThread().interrupt();
        }
        app.settle(100);
    }

    /** What the printer prints from now until it has cut the paper (at most 20 s, clock held). */
    private String receipt(Runnable action) {
        // from marks the printed length before the action; awaitCut waits for a cut past that
        // point, and the substring keeps only what was printed since, so earlier receipts never
        // leak in.
        int from = app.printer.printed.length();
        action.run();
        app.awaitCut(from);
        return app.printer.printed.substring(from);
    }

    /** The bill number popup's keypad: the number, then OK. */
    private void choose(String billno) {
        app.line("tap btn_func_printchoose");
        app.line("type edt_number_input " + billno);
        app.line("tap btn_NumberYes");
    }

    @Test
    public void finishPrintsTheReceiptAndRecordsTheBill() {
        open();
        app.line("printer attach");
        buy();
        String receipt = receipt(() -> app.line("tap btn_print"));
        String billno = Config.getLastBillId();
        // The receipt must start with exactly these tags; the rest is checked piece by piece by
        // containment, so other lines may vary.
        assertTrue(receipt, receipt.startsWith("<ESC @><raster 200x80>\n<ESC 3 40><ESC a 1>"));
        for (String part : new String[]{"店  名： 自助便利店 中山路店\n", "交易号： " + billno + "\n",
                "6970000000011 矿泉水 550ml1  1.00 2.00   2.00\n", "总金额：￥2.00", " 储值卡                ￥2.00\n",
                "<ESC a 1><GS H 2><GS h 80><GS w 2><barcode 73 {B" + billno + ">\n<GS V 65 0>\n<ESC @>"}) {
            assertTrue(part + " in\n" + receipt, receipt.contains(part));
        }
        // The bill saved under Config's last bill id reads back as a TradeBean with that id and
        // the scanned barcode.
        TradeBean bill = GsonUtil.fromJson(BillUtil.readBill(billno), TradeBean.class);
        assertEquals(billno, bill.getId());
        assertEquals("6970000000011", bill.getItemsale().get(0).getBarcode());

        // out of paper: after the print the customer is shown the printer's status
        app.line("tap btn_pay_finish_return");
        // Paper-out is set before the second purchase; after the print, up to 30 pauses wait for
        // the status dialog, whose texts join title, message and button.
        app.line("printer paper-out");
        buy();
        app.line("tap btn_print");
        for (int i = 0; i < 30 && !app.texts().contains("纸尽"); i++) {
            pause();
        }
        assertTrue(app.texts(), app.texts().contains("提示 | 纸尽 | 确定"));
    }

    @Test
    public void funcPageReprintsChecksOutAndShowsThePrinterStatus() {
        open();
        app.line("printer attach");
        buy();
        app.line("tap btn_close");
        // Closing the print question without printing, then ten seconds, lets Finish's timer
        // return Home, where toFunc() starts.
        app.line("wait 10");
        String billno = Config.getLastBillId();
        toFunc();

        String last = receipt(() -> app.line("tap btn_func_printlastbill"));
        assertTrue(last, last.contains("（重印）") && last.contains("交易号： " + billno + "\n")
                && last.contains("6970000000011 矿泉水") && last.endsWith("<GS V 65 0>\n<ESC @>"));
        String chosen = receipt(() -> choose(billno));
        // Only the part from the store-name line on must match; the index found in last is used
        // for both slices, so the two headers must also have the same length.
        assertEquals(last.substring(last.indexOf("店  名")), chosen.substring(last.indexOf("店  名")));

        int printed = app.printer.printed.length();
        choose("999");
        assertEquals("未找到该小票", ShadowToast.getTextOfLatestToast());
        // An unknown number toasts and prints nothing: the printed length is unchanged.
        assertEquals(printed, app.printer.printed.length());

        // the current trade, empty here
        String checkout = receipt(() -> app.line("tap btn_func_checkout"));
        // An empty current trade still prints a full receipt ending in the cut, with a total
        // quantity of 0 and no reprint mark.
        assertTrue(checkout, !checkout.contains("（重印）") && checkout.contains("总数量：0") && checkout.endsWith("<GS V 65 0>\n<ESC @>"));

        app.line("printer paper-out");
        printed = app.printer.printed.length();
        app.line("tap btn_func_printlastbill");
        assertTrue(app.screen(), app.texts().contains("纸尽"));
        // With paper out, the reprint shows the status and adds nothing to the printed text.
        assertEquals(printed, app.printer.printed.length());
    }

    @Test
    public void receiptLinesPrintThroughTheTags() {
        open();
        app.line("printer attach");
        TradeBean trade = new TradeBean();
        trade.setId("90001");
        // %bmp takes a file path; the project's logo image prints as a 200x80 raster.
        String logo = new File("src/main/res/drawable/jnr_logo.png").getAbsolutePath();
        trade.setReceiptLines(new ArrayList<>(Arrays.asList("%leftspace40", "%bigfont", "自助便利店", "%normalfont",
                "%bmp" + logo, "合计 2.00", "%bar90001", "%qrcodehttps://shop.example/r/90001", "%cutpart", "谢谢光临")));
        // printBill runs before toFunc(), and receipt() below captures only what prints after
        // that, so nothing this call prints is compared.
        BillUtil.printBill(trade);
        toFunc();
        // In the expected text, %leftspace40 becomes the margin tag (repeated before the QR code),
        // %bigfont and %normalfont the size tags, %bar and %qrcode their codes, and %cutpart a cut
        // before the last line; each plain string prints with a newline.
        assertEquals("<ESC @><ESC a 0><ESC 3 30><GS L 40><GS ! 17>自助便利店\n<GS ! 0><raster 200x80>\n合计 2.00\n"
                + "<GS H 2><GS h 80><GS w 2><barcode 73 {B90001>\n<GS L 40><qrcode https://shop.example/r/90001><qrcode print>\n"
                + "<GS V 1>\n谢谢光临\n<GS V 66 0>\n<ESC @>", receipt(() -> choose("90001")));
    }

    @Test
    public void numberDialogOfTypePrintBillReprints() {
        open();
        app.line("printer attach");
        TradeBean trade = new TradeBean();
        trade.setId("90002");
        trade.setReceiptLines(new ArrayList<>(Arrays.asList("小票 90002")));
        BillUtil.printBill(trade);
        toFunc();
        String receipt = receipt(() -> {
            // The number dialog opened in its printBill mode; confirm is tapped up to 30 times
            // until the bill number appears in the printed text, as in buy().
            DialogHelper.showInputDialog("printBill");
            app.settle(500);
            app.line("type edt_popup_number_input 90002");
            for (int i = 0; i < 30 && !app.printer.printed.toString().contains("90002"); i++) {
                app.line("tap btn_number_confirm");
            }
        });
        // Plain receipt lines print with none of the logo raster that heads Finish's receipts.
        assertEquals("<ESC @><ESC a 0><ESC 3 30>小票 90002\n<GS V 66 0>\n<ESC @>", receipt);
    }

    @Test
    public void withoutAPrinterPrintingSaysSoAndOnePluggedInLaterIsFound() {
        open();
        TradeBean trade = new TradeBean();
        trade.setId("90003");
        trade.setReceiptLines(new ArrayList<>(Arrays.asList("小票 90003")));
        BillUtil.printBill(trade);
        toFunc();
        choose("90003");
        assertTrue(app.texts(), app.texts().contains("打印机未连接或未上电"));
        // The alert's positive button is clicked through the shadow dialog, then tv_back returns
        // to Trade.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.line("tap tv_back");
        assertTrue(app.screen(), app.screen().startsWith("[MainActivity / TradeFragment]"));

        // plugged in unannounced: UtilsApp's watcher runs this check every few seconds
        app.line("printer plug");
        // Called directly instead of waiting for the watcher; it must return true once the device
        // is plugged.
        assertTrue(UsbPrintManager.getInstance().checkUsbDeviceTWO());
        toFunc();
        assertEquals("<ESC @><ESC a 0><ESC 3 30>小票 90003\n<GS V 66 0>\n<ESC @>", receipt(() -> choose("90003")));
    }

    /** The codes PrintUtil and the Func page show, from the printer's replies to DLE EOT 1..4. */
    @Test
    public void statusRepliesGiveTheCodesShown() {
        MsUsbPrinter printer = new MsUsbPrinter(null, null);
        // A printer built with null arguments reports 1 before any USB device is set up.
        assertEquals(1, printer.getStatus());
        UsbPrintManager.getInstance().init(RuntimeEnvironment.getApplication()); // as UtilsApp's start does
        app.printer.attach(true);
        app.settle(500);
        // Each row holds four status reply values followed by the code getStatus() must return for
        // them.
        int[][] cases = {
                {0x12, 0x12, 0x12, 0x12, 0}, {0x12, 0x16, 0x12, 0x12, 3}, {0x12, 0x32, 0x12, 0x12, 7},
                {0x12, 0x12, 0x12, 0x72, 7}, {0x12, 0x12, 0x1A, 0x12, 4}, {0x12, 0x12, 0x52, 0x12, 5},
                {0x12, 0x12, 0x12, 0x1E, 8}, {0x1A, 0x12, 0x12, 0x12, -1}};
        for (int[] c : cases) {
            // Only the first four values are copied into the printer's status; the fifth is the
            // expected code.
            System.arraycopy(c, 0, app.printer.status, 0, 4);
            assertEquals(Arrays.toString(c), c[4], printer.getStatus());
        }
    }

    /** Bills read back by number, unknown numbers read empty, and only bills older than the days kept go. */
    @Test
    public void billRecordsAreKeptForTheGivenDays() throws IOException {
        TradeBean trade = new TradeBean();
        trade.setId("80001");
        BillUtil.printBill(trade);
        assertEquals("80001", GsonUtil.fromJson(BillUtil.readBill("80001"), TradeBean.class).getId());
        // An unknown number reads as an empty string, not null.
        assertEquals("", BillUtil.readBill("80002"));

        File dir = new File(Environment.getExternalStorageDirectory(), "cclFile/bill");
        File other = new File(dir, "notes.json");
        Files.writeString(other.toPath(), "{}");
        // 61 days in milliseconds is 61*24*60*60*1000 = 5,270,400,000, past the int range, hence
        // the long literal 61L.
        long old = System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000;
        // setLastModified returns false when the time cannot be set, so the assertion guards the
        // ageing step.
        assertTrue(new File(dir, "bill_80001.json").setLastModified(old) && other.setLastModified(old));
        trade.setId("80003");
        BillUtil.printBill(trade);
        // With 60 days kept, the 61-day-old bill_80001 goes and the new bill_80003 stays;
        // notes.json stays despite its age because only bill files are pruned.
        BillUtil.deleteLogFiles(60);
        assertEquals("", BillUtil.readBill("80001"));
        assertTrue(BillUtil.readBill("80003").contains("80003"));
        assertTrue(other.exists());
    }
}

/*
 * Drives a USB receipt printer through one static MsUsbPrinter, which is built lazily from
 * UsbPrintManager's device and driver by whichever public method runs first. printReceipt(Bitmap,
 * TradeBean) prints a sale: if the trade carries prebuilt receipt lines, they go to
 * printReceipt(MsUsbPrinter, ArrayList), which reads each line as either a %-tag command or plain
 * text; otherwise it builds a fixed layout from Global shop data and the TradeBean singleton.
 * printReceiptAgain builds the same layout from the given trade's stored fields and marks it as a
 * reprint. Both receipt methods return early unless getStatus() is 0, and getPrintEndStatus waits
 * half a second before reporting that status.
 */
package com.selvelio.cclselfpos.device.printer;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.PayDetailBean;
import com.selvelio.cclselfpos.entity.SaleBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.utils.CCLDataUtils;
import com.selvelio.cclselfpos.utils.CommUtil;
import com.selvelio.cclselfpos.utils.GsonUtil;
import com.selvelio.utilcode.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrintUtil {

    /**
     * Shared by every method below and created under the class lock by a double null check;
     * nothing here replaces it, so it keeps the device and driver UsbPrintManager held when it was
     * first built.
     */
    private static MsUsbPrinter printer;
    //防止重复打印
    private static boolean printFlag = false;

    /**
     * 使用USB口的打印机
     */
    public static boolean initPrinter() {
        // The printer is created once; it follows the device UsbPrintManager has open at each call.
        if (printer == null) {
            synchronized (PrintUtil.class) {
                if (printer == null) {
                    printer = new MsUsbPrinter(UsbPrintManager.mUsbDevice, UsbPrintManager.mUsbDriver);
                }
            }
        }
        // Any status other than 0 counts as not ready and yields false; on 0 the printer's buffer
        // is cleared before true is returned.
        int printStaus = printer.getStatus();
        if (printStaus == 0) {
            printer.setClean();
            return true;
        }
        return false;
    }

    /**
     * Prints a daily summary skeleton with a fixed QR payload and labels that carry no values, and
     * unlike the receipt methods it prints without checking getStatus() first.
     */
    public static void printDealDay() {
        LogUtils.d("打印机选择sn:" + CCLDataUtils.getDeviceSN());
        if (printer == null) {
            synchronized (PrintUtil.class) {
                if (printer == null) {
                    printer = new MsUsbPrinter(UsbPrintManager.mUsbDevice, UsbPrintManager.mUsbDriver);
                }
            }
        }
        printer.setClean();
        printer.printQrcode("123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012");
        printer.printString("起始时间: ");
        printer.printString("截止时间: ");
        printer.printString(CommUtil.fillRightString("=", 47, '='));
        printer.printString("起始流水号      ");
        printer.printString("结束流水号      ");
        printer.printString("交易笔数      ");
        printer.printString("交易金额      ");
        // The title is centred between two runs of '=' of equal length, and the column header
        // below is padded to widths 20, 15 and 10.
        printer.printString(CommUtil.fillRightString("=", 20, '=') + "交易明细" + CommUtil.fillRightString("=", 20, '='));
        printer.printString(CommUtil.fillRightString("交易类型", 20, ' ') + CommUtil.fillRightString("笔数", 15, ' ') + CommUtil.fillRightString("金额", 10, ' '));
        // This path calls printFinish unconditionally, while the receipt paths call it only for
        // certain serial-number prefixes.
        printer.setFeedCut(1);
        printer.printFinish();
    }

    private static byte[] bytes;

    public static void printReceipt(Bitmap logobmp, TradeBean trade) {
        // A call made while another sale print is in progress is silently dropped.
        if (printFlag == true) return;
        printFlag = true;
        if (printer == null) {
            synchronized (PrintUtil.class) {
                if (printer == null) {
                    printer = new MsUsbPrinter(UsbPrintManager.mUsbDevice, UsbPrintManager.mUsbDriver);
                }
            }
        }

        int printStaus = printer.getStatus();
        if (printStaus != 0) {
            LogUtils.d("打印机状态：" + String.valueOf(printStaus));
            // The flag is cleared before the early return so a later call can retry once the
            // printer is ready.
            printFlag = false;
            return;
        }
        try {
            // Prebuilt lines take precedence over the built layout; the return sits inside the
            // try, so the finally block still clears printFlag.
            if (trade.getReceiptLines() != null && trade.getReceiptLines().size() > 0) {
                printReceipt(printer, trade.getReceiptLines());
                return;
            }

            printer.setClean();
            if (logobmp != null) {
                printer.printImg(logobmp);
            }

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            printer.setLinespace(40);//行距40
            printer.setAlignMode(1);
            // The centred header and the date line below each format a fresh new Date(), so both
            // show the time of printing, not the sale time.
            printer.printString(df.format(new Date()));
            printer.setAlignMode(0);
            // The 40-dot margin applies only to the shop block and is reset to 0 before the item
            // table, so the table columns start at the paper edge.
            printer.setLeftMargin(40); //设置左边距

            printer.setLinespace(30);//行距30
            printer.printString("店  名： " + Global.SHOP_INOF.getP_storename());
            printer.printString("地  址： " + Global.SHOP_INOF.getP_address());
            printer.printString("电  话： " + Global.SHOP_INOF.getP_phone());

            printer.printString("日  期： " + df.format(new Date()));
            printer.printString("交易号： " + Global.DOCNO);
            printer.setFeedLine(1);
            printer.setLeftMargin(0); //设置左边距
            //表头：条码，品名，数量，折扣，原价，金额
            String ls_head = CommUtil.fillRightString("条码", 14, ' ') + CommUtil.fillRightString("品名", 10, ' ') + CommUtil.fillRightString("数量", 5, ' ') + CommUtil.fillRightString("折扣", 5, ' ') + CommUtil.fillRightString("原价", 7, ' ') + "金额";
            printer.printString(ls_head);

            printer.setLinespace(40);//行距40
            ls_head = CommUtil.fillRightString("-", 48, '-');
            printer.printString(ls_head);

            printer.setLinespace(30);//行距30
            // Item rows, totals, VIP data, payments and discount come from
            // TradeBean.getInstance(), not from the trade argument, which supplies only
            // receiptLines and remark here.
            for (SaleBean s : TradeBean.getInstance().getItemsale()) {
                // Quantity is rounded to a whole number and the money fields use two decimals, for
                // example qty 2.0, disc 0.9 and price 12.5 give "2", "0.90" and "12.50".
                ls_head = CommUtil.fillRightString(s.getBarcode(), 14, ' ') + CommUtil.fillRightString(s.getFname(), 12, ' ') + CommUtil.fillRightString(String.format("%1$.0f", s.getQty()), 3, ' ') + CommUtil.fillRightString(String.format("%1$.2f", s.getDisc()), 5, ' ') + CommUtil.fillRightString(String.format("%1$.2f", s.getPrice()), 7, ' ') + String.format("%1$.2f", s.getFinalprice());
                printer.printString(ls_head);
            }

            printer.setLinespace(20);//行距20
            ls_head = CommUtil.fillRightString("-", 48, '-');
            printer.printString(ls_head);

            ls_head = " 总数量：" + String.format("%1$.0f", TradeBean.getInstance().getQty()) + CommUtil.fillRightString("", 19, ' ') + String.format("总金额：￥%1$.2f", TradeBean.getInstance().getPay_amount()) + "    ";
            printer.printString(ls_head);
            printer.setFeedLine(1);

            printer.setLinespace(30);//行距30
            String paycard = "";
            String cardsum = "";
            //如果有会员信息，则打印会员号和积分
            if (TradeBean.getInstance().getItemvip() != null && TradeBean.getInstance().getItemvip().getP_vip_id().size() > 0) {
                paycard = TradeBean.getInstance().getItemvip().getCardno().get(0);
                // Points after the sale are the stored points plus the pay amount truncated to an
                // int, for example "120" and 35.80 give 155; a non-numeric value throws, and the
                // catch below ends the print after the lines already sent.
                int sc = Integer.parseInt(TradeBean.getInstance().getItemvip().getP_integral().get(0)) + (int) TradeBean.getInstance().getPay_amount();
                cardsum = sc + "";//本次交易后的积分
            }

            // Without VIP data both labels still print, with empty values.
            printer.printString("VIP：           " + paycard);
            printer.printString("积分：          " + cardsum);

            printer.setLinespace(40);//行距40
            printer.printString("付款方式" + CommUtil.fillRightString("", 16, ' ') + "付款");
            for (PayDetailBean item : TradeBean.getInstance().getItempay()) {
                printer.printString(" " + item.getPayname() + CommUtil.fillRightString("", 16, ' ') + String.format("￥%1$.2f", item.getPaywayprice()));
            }
            printer.setLinespace(30);//行距30
            // Change is printed as a fixed ￥0.00 rather than computed.
            printer.printString("找零：" + CommUtil.fillRightString("", 18, ' ') + "￥0.00");
            printer.printString("此单优惠：" + CommUtil.fillRightString("", 14, ' ') + String.format("￥%1$.2f", TradeBean.getInstance().getDsc_amount()));
            // A selected cashier id of "-1" means none is selected and prints as a blank.
            printer.printString("营业员：" + CommUtil.fillRightString("", 16, ' ') + (Global.selectCashierId.equals("-1") ? "" : Global.selectCashierId));

            if (!TextUtils.isEmpty(trade.getRemark())) {
                printer.printString("备注：" + CommUtil.fillRightString("", 18, ' ') + trade.getRemark());
            }

            printer.setAlignMode(1);
            // The barcode carries Global.DOCNO, the same value printed as the transaction number
            // above.
            printer.printBarcode(Global.DOCNO);
            printer.setFeedCut(0);
            // printFinish is sent only when the device serial number begins with one of these two
            // prefixes; other devices end after the feed-and-cut command.
            if (CCLDataUtils.getDeviceSN().startsWith("CJAS1") || CCLDataUtils.getDeviceSN().startsWith("CJA1D")) {
                printer.printFinish();
            }
            printer.setClean();
        } catch (Exception e) {
            // Any failure mid-layout is only logged, so a partly printed receipt may stay on the
            // paper.
            LogUtils.d("打印机异常:" + e.getMessage());
        } finally {
            printFlag = false;
        }
    }

    /**
     * Reprints a stored trade using only its own fields, with no printFlag guard, so overlapping
     * calls are not blocked.
     */
    public static void printReceiptAgain(Bitmap logobmp, TradeBean trade) {
        if (printer == null) {
            synchronized (PrintUtil.class) {
                if (printer == null) {
                    printer = new MsUsbPrinter(UsbPrintManager.mUsbDevice, UsbPrintManager.mUsbDriver);
                }
            }
        }
        // The whole trade is serialised to JSON for the log before printing.
        LogUtils.d("重新打印最后一笔的小票：" + GsonUtil.gson.toJson(trade));
        int printStaus = printer.getStatus();
        if (printStaus != 0) {
            LogUtils.d("打印机状态：" + String.valueOf(printStaus));
            return;
        }
        try {

            if (trade.getReceiptLines() != null && trade.getReceiptLines().size() > 0) {
                printReceipt(printer, trade.getReceiptLines());
                return;
            }

            // setClean is sent only when a logo is printed, whereas the sale path sends it every
            // time.
            if (logobmp != null) {
                printer.setClean();
                printer.printImg(logobmp);
            }

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            printer.setLinespace(40);//行距40
            printer.setAlignMode(1);
            // The reprint tag precedes the current time; the sale's own date is printed from
            // getSdate() further down.
            printer.printString("（重印）  " + df.format(new Date()));
            printer.setAlignMode(0);
            printer.setLeftMargin(40); //设置左边距

            printer.setLinespace(30);//行距30
            printer.printString("店  名： " + Global.SHOP_INOF.getP_storename());
            printer.printString("地  址： " + Global.SHOP_INOF.getP_address());
            printer.printString("电  话： " + Global.SHOP_INOF.getP_phone());

            printer.printString("日  期： " + trade.getSdate());
            // The trade id serves as the transaction number here and as the barcode content below.
            printer.printString("交易号： " + trade.getId());
            printer.setFeedLine(1);
            printer.setLeftMargin(0); //设置左边距

            //表头：条码，品名，数量，折扣，原价，金额
            String ls_head = CommUtil.fillRightString("条码", 14, ' ') + CommUtil.fillRightString("品名", 10, ' ') + CommUtil.fillRightString("数量", 5, ' ') + CommUtil.fillRightString("折扣", 5, ' ') + CommUtil.fillRightString("原价", 7, ' ') + "金额";
            printer.printString(ls_head);
            printer.setLinespace(40);//行距40
            ls_head = CommUtil.fillRightString("-", 48, '-');
            printer.printString(ls_head);

            printer.setLinespace(30);//行距30
            for (SaleBean s : trade.getItemsale()) {
                ls_head = CommUtil.fillRightString(s.getBarcode(), 14, ' ') + CommUtil.fillRightString(s.getFname(), 12, ' ') + CommUtil.fillRightString(String.format("%1$.0f", s.getQty()), 3, ' ') + CommUtil.fillRightString(String.format("%1$.2f", s.getDisc()), 5, ' ') + CommUtil.fillRightString(String.format("%1$.2f", s.getPrice()), 7, ' ') + String.format("%1$.2f", s.getFinalprice());
                printer.printString(ls_head);
            }

            printer.setLinespace(20);//行距20
            ls_head = CommUtil.fillRightString("-", 48, '-');
            printer.printString(ls_head);

            ls_head = " 总数量：" + String.format("%1$.0f", trade.getQty()) + CommUtil.fillRightString("", 19, ' ') + String.format("总金额：￥%1$.2f", trade.getPay_amount()) + "    ";
            printer.printString(ls_head);
            printer.setFeedLine(1);

            printer.setLinespace(30);//行距30
            String paycard = "";
            String cardsum = "";
            //如果有会员信息，则打印会员号和积分
            if (trade.getItemvip() != null && trade.getItemvip().getP_vip_id().size() > 0) {
                paycard = trade.getItemvip().getCardno().get(0);
                // Same points rule as the sale path: stored points plus the truncated pay amount.
                int sc = Integer.parseInt(trade.getItemvip().getP_integral().get(0)) + (int) trade.getPay_amount();
                cardsum = sc + "";//本次交易后的积分
            }

            printer.printString("VIP：           " + paycard);
            printer.printString("积分：          " + cardsum);

            printer.setLinespace(40);//行距40
            printer.printString("付款方式" + CommUtil.fillRightString("", 16, ' ') + "付款");
            for (PayDetailBean item : trade.getItempay()) {
                printer.printString(" " + item.getPayname() + CommUtil.fillRightString("", 16, ' ') + String.format("￥%1$.2f", item.getPaywayprice()));
            }
            printer.setLinespace(30);//行距30
            printer.printString("找零：" + CommUtil.fillRightString("", 18, ' ') + "￥0.00");
            printer.printString("此单优惠：" + CommUtil.fillRightString("", 14, ' ') + String.format("￥%1$.2f", trade.getDsc_amount()));
            // An empty sales rep id prints as a blank.
            printer.printString("营业员：" + CommUtil.fillRightString("", 16, ' ') + (TextUtils.isEmpty(trade.getSalesrepId()) ? "" : trade.getSalesrepId()));

            if (!TextUtils.isEmpty(trade.getRemark())) {
                printer.printString("备注：" + CommUtil.fillRightString("", 18, ' ') + trade.getRemark());
            }

            printer.setAlignMode(1);
            printer.printBarcode(trade.getId());
            printer.setFeedCut(0);
            if (CCLDataUtils.getDeviceSN().startsWith("CJAS1") || CCLDataUtils.getDeviceSN().startsWith("CJA1D")) {
                printer.printFinish();
            }
            printer.setClean();

        } catch (Exception e) {
            // Errors are logged and the rest of the reprint is abandoned.
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 打印小票
     */
    public static void printReceipt(MsUsbPrinter msUsbPrinter, ArrayList<String> data) {
        try {
            // The printer state is reset to left alignment and 30-dot line spacing before the
            // lines run, so settings left by an earlier print do not carry over; this method does
            // not check getStatus() itself, which its two callers do.
            msUsbPrinter.setClean();
            msUsbPrinter.setAlignMode(0);
            msUsbPrinter.setLinespace(30);//行距30
            // The last parsed margin persists across lines so it can be reapplied after a barcode.
            int leftspace = 0;
            for (int i = 0; i < data.size(); i++) {
                String line = data.get(i);
                // "%leftspace40" sets the margin to 40; a value of zero or below is stored but not
                // applied, and a non-numeric value leaves both the margin and the stored value
                // unchanged.
                if (line.startsWith("%leftspace")) {
                    // replace removes every occurrence of the tag in the line, not only the
                    // leading one.
                    line = line.replace("%leftspace", "");
                    try {
                        leftspace = Integer.parseInt(line);
                        if (leftspace > 0) {
                            msUsbPrinter.setLeftMargin(leftspace); //设置左边距
                        }
                    } catch (Exception e) {
                    }
                } else if (line.startsWith("%bmp")) {
                    line = line.replace("%bmp", "");
                    // The text after the tag is passed to the string overload of printImg.
                    msUsbPrinter.printImg(line);
                } else if (line.startsWith("%bigfont")) {
                    // The large font stays in effect for all following lines until a %normalfont
                    // line.
                    msUsbPrinter.setFontSize(1, 1);
                } else if (line.startsWith("%normalfont")) {
                    msUsbPrinter.setFontSize(0, 0);
                } else if (line.startsWith("%bar")) {
                    line = line.replace("%bar", "");
                    msUsbPrinter.printBarcode(line);
                    // The stored margin is sent again after each barcode, so text after a barcode
                    // keeps the same indent.
                    if (leftspace > 0) {
                        msUsbPrinter.setLeftMargin(leftspace); //设置左边距
                    }
                }  else if (line.startsWith("%qrcode")) {
                    line = line.replace("%qrcode", "");
                    msUsbPrinter.printQrcode(line);
                } else if (line.startsWith("%cutpart")) {
                    // %cutpart sends setCutPaper(1) and %cutfull sends setCutPaper(0).
                    msUsbPrinter.setCutPaper(1);
                } else if (line.startsWith("%cutfull")) {
                    msUsbPrinter.setCutPaper(0);
                } else {
                    // Any other line, including an unrecognised %-tag, is printed as literal text.
                    msUsbPrinter.printString(line);
                }
            }
            // The feed and cut follow the last line, so a receipt built from lines always ends
            // with one.
            msUsbPrinter.setFeedCut(1);
            if (CCLDataUtils.getDeviceSN().startsWith("CJAS1") || CCLDataUtils.getDeviceSN().startsWith("CJA1D")) {
                msUsbPrinter.printFinish();
            }
            msUsbPrinter.setClean();
        } catch (Exception err) {
            // An exception stops the remaining lines and skips the closing feed, finish and clean.
            LogUtils.e("printReceipt: error:" + err.getMessage());
        }
    }

    /**
     * 是否打印完成
     */
    public static int getPrintEndStatus() {
        if (printer == null) {
            synchronized (PrintUtil.class) {
                if (printer == null) {
                    printer = new MsUsbPrinter(UsbPrintManager.mUsbDevice, UsbPrintManager.mUsbDriver);
                }
            }
        }
        // -1 is returned when the sleep is interrupted or getStatus throws; otherwise the
        // printer's own status, which the methods above treat as ready only when it is 0.
        int r = -1;
        try {
            // The half-second pause gives the printer time to finish before its status is queried.
            Thread.sleep(500);
            r = printer.getStatus();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return r;
    }
}

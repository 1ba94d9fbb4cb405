/*
 * Builds an ESC/POS print job for a USB printer and sends it in one write. getInstance creates the
 * single instance and, only on that first call, sets up the first USB device that UPrintUtil
 * lists. A job starts with initialize, which puts a new EscCommand in the shared static esc and
 * queues a printer reset. Each later formatting, text, image, barcode, QR, cut or pulse method
 * appends to that same buffer, mostly by turning a small int or string code into a library enum.
 * printFinish writes the whole buffer through UPrintUtil.mPort, and checkState reads the printer
 * status over the same port.
 */
package com.selvelio.cclselfpos.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.selvelio.cclselfpos.activities.UtilsApp;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.CODEPAGE;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.HEIGHT_ZOOM;
import com.gprinter.command.EscCommand.HRI_POSITION;
import com.gprinter.command.EscCommand.UNDERLINE_MODE;
import com.gprinter.command.EscCommand.WIDTH_ZOOM;
import com.gprinter.command.LabelCommand;
import com.gprinter.utils.Command;

import java.io.IOException;
import java.util.List;

/**
 * 颉铂打印类
 */
public class JiaboPrintUtil {
    /**
     * Holds the last result of checkState. It starts at -2, and checkState sets it back to -2 when
     * a read throws.
     */
    private int status = -2;
    /**
     * The command buffer for the current job. It is public and static, so every caller and the
     * single instance share it. It stays null until initialize runs, so initialize must be called
     * before any method that appends to it.
     */
    public static EscCommand esc;
    private static JiaboPrintUtil mJiaboPrintUtil;

    /**
     * Lazy singleton. The inner null check repeats the outer one under the class lock, so two
     * threads racing on the first call still create only one instance and run init only once.
     */
    public static JiaboPrintUtil getInstance() {
        if (mJiaboPrintUtil == null) {
            synchronized (JiaboPrintUtil.class) {
                if (mJiaboPrintUtil == null) {
                    mJiaboPrintUtil = new JiaboPrintUtil();
                    // init runs only when the instance is first created. A printer plugged in
                    // after that first call is not set up by this class.
                    init();
                }
            }
        }
        return mJiaboPrintUtil;
    }

    private static void init() {
        // Asks UPrintUtil for the attached USB devices as a list of name strings. The first entry
        // is later turned back into a UsbDevice by name.
        List<String> mDeviceAddress = UPrintUtil.getUsbDeviceList(UtilsApp.getInstance().getApplicationContext());
        // If no device is listed, nothing is set up here and the port is left as UPrintUtil has
        // it. checkState returns -99 when that port is null.
        if (mDeviceAddress.size() > 0) {
            // Only the first listed device is used. With several USB devices attached, which one
            // prints depends on the order of the list.
            UsbDevice usbDevice = UPrintUtil.getUsbDeviceFromName(UtilsApp.getInstance().getApplicationContext(), mDeviceAddress.get(0));
            new UPrintUtil().init(UtilsApp.getInstance().getApplicationContext(), usbDevice);
            Log.d("打印机usb:", "init: " +usbDevice.getDeviceName());
        }
    }

    //初始化打印机
    public void initialize() {
        // A new buffer drops anything queued by an earlier job. This is what keeps printFinish,
        // which never clears esc, from sending the previous job again. The reset command is queued
        // first, so every setting in the job is applied after the printer has been reset.
        esc = new EscCommand();
        esc.addInitializePrinter();
    }

    /**
     * 设置居中左右
     *
     * @param set
     */
    public void selectJustification(int set) {
        // Codes: 0 is left, 1 is center, 2 is right. Any other value appends nothing, so the
        // justification already in effect stays.
        switch (set) {
            case 0://left
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                break;
            case 1://center
                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                break;
            case 2://right
                esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * 打印和设置打印模式
     *
     * @param font         字体字号
     * @param emphasized   加粗模式
     * @param doubleheight 倍高模式
     * @param doublewidth  倍宽模式
     * @param underline    下划线
     */
    public void selectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleheight, ENABLE doublewidth, ENABLE underline) {
        // Takes the library enums directly and sets font, bold, double height, double width and
        // underline in one command. The other methods change one setting each from an int code.
        esc.addSelectPrintModes(font, emphasized, doubleheight, doublewidth, underline);
    }

    /**
     * 打印并换行
     */
    public void prinaddSelectJustificationtAndLineFeed() {
        // Prints what is buffered and moves down one line. Needed after printText(text,
        // charsetName) and printBitmap, which add no line feed of their own.
        esc.addPrintAndLineFeed();
    }

    /**
     * n is a Java byte, so a value above 127 needs a cast and arrives as a negative number.
     */
    public void printAndFeedLines(byte n) {
        esc.addPrintAndFeedLines(n);
    }

    /**
     * 打印文字
     *
     * @param text
     */
    public void printText(String text) {
        // This overload adds a line feed after the text, so each call prints on its own line. For
        // example, printText("A") then printText("B") prints two lines.
        esc.addText(text);
        esc.addPrintAndLineFeed();
    }

    public void printText(String text, String charsetName) {
        // Queues the text encoded with the named charset and adds no line feed. Text from later
        // calls continues on the same line until a line feed is queued.
        esc.addText(text, charsetName);
    }

    /**
     * 打印图片
     *
     * @param width
     * @param bmpId
     */
    public void printBitmap(Context context, int width, Bitmap bmpId) {
        // The context parameter is not used. The bitmap is queued as a raster image with the given
        // width and a fixed 0 for the library's third argument.
        esc.addRastBitImage(bmpId, width, 0);
    }

    /**
     * 设置右间距
     *
     * @param n
     */
    public void setRightSideSpacing(byte n) {
        // Extra spacing added to the right of each character, as a byte count passed straight to
        // the library.
        esc.addSetRightSideCharacterSpacing(n);
    }

    /**
     * 选择绝对打印位置
     *
     * @param n1
     */
    public void setAbsolutePrintPosition(short n1) {
        // The position applies to the current line, so call it before the text it should place.
        esc.addSetAbsolutePrintPosition(n1);
    }

    /**
     * 选择默认行间距
     */
    public void selectDefualtLineSpacing() {
        // Undoes an earlier setLineSpacing for the lines queued after it.
        esc.addSelectDefualtLineSpacing();
    }

    /**
     * 设置行间距
     *
     * @param n
     */
    public void setLineSpacing(byte n) {
        // Line spacing stays in effect for all later lines until selectDefualtLineSpacing or
        // initialize resets it.
        esc.addSetLineSpacing(n);
    }

    /**
     * 加粗模式打开或关闭
     *
     * @param set
     */
    public void turnEmphasizedModeOnOrOff(int set) {
        // Codes: 0 turns bold off, 1 turns it on. Any other value appends nothing.
        switch (set) {
            case 0:
                esc.addTurnEmphasizedModeOnOrOff(ENABLE.OFF);
                break;
            case 1:
                esc.addTurnEmphasizedModeOnOrOff(ENABLE.ON);
                break;
            default:
                break;
        }
    }

    /**
     * 双重打印模式打开和关闭
     *
     * @param set
     */
    public void turnDoubleStrikeOnOrOff(int set) {
        // Codes: 0 turns double-strike off, 1 turns it on. Any other value appends nothing.
        switch (set) {
            case 0:
                esc.addTurnDoubleStrikeOnOrOff(ENABLE.OFF);
                break;
            case 1:
                esc.addTurnDoubleStrikeOnOrOff(ENABLE.ON);
                break;
            default:
                break;
        }
    }

    /**
     * 下划线模式
     *
     * @param set
     */
    public void turnUnderlineModeOnOrOff(int set) {
        // Codes: 0 is no underline, 1 is a one-dot line, 2 is a two-dot line. Any other value
        // appends nothing.
        switch (set) {
            case 0:
                esc.addTurnUnderlineModeOnOrOff(UNDERLINE_MODE.OFF);
                break;
            case 1:
                esc.addTurnUnderlineModeOnOrOff(UNDERLINE_MODE.UNDERLINE_1DOT);
                break;
            case 2:
                esc.addTurnUnderlineModeOnOrOff(UNDERLINE_MODE.UNDERLINE_2DOT);
                break;
            default:
                break;
        }
    }

    /**
     * 选择字符字号
     *
     * @param set
     */
    public void selectCharacterFont(int set) {
        // Codes: 0 selects font A, 1 selects font B. Any other value leaves the font unchanged.
        switch (set) {
            case 0:
                esc.addSelectCharacterFont(FONT.FONTA);//12*24
                break;
            case 1:
                esc.addSelectCharacterFont(FONT.FONTB);//9*17
                break;
            default:
                break;
        }
    }

    /**
     * 选择国际字符集
     *
     * @param LanguageValue
     */
    public void selectInternationalCharacterSet(String LanguageValue) {
        // Matching is exact and case-sensitive against the names below, spelled as the library's
        // CHARACTER_SET constants. For example, "usa" or "Usa" matches no case and appends
        // nothing.
        switch (LanguageValue) {
            case "USA":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.USA);
                break;
            case "FRANCE":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.FRANCE);
                break;
            case "GERMANY":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.GERMANY);
                break;
            case "UK":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.UK);
                break;
            case "DENMARK_I":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.DENMARK_I);
                break;
            case "SWEDEN":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.SWEDEN);
                break;
            case "ITALY":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.ITALY);
                break;
            case "SPAIN_I":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.SPAIN_I);
                break;
            case "JAPAN":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.JAPAN);
                break;
            case "NORWAY":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.NORWAY);
                break;
            case "DENMARK_II":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.DENMARK_II);
                break;
            case "SPAIN_II":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.SPAIN_II);
                break;
            case "LATIN_AMERCIA":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.LATIN_AMERCIA);
                break;
            case "KOREAN":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.KOREAN);
                break;
            case "SLOVENIA":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.SLOVENIA);
                break;
            case "CHINA":
                esc.addSelectInternationalCharacterSet(EscCommand.CHARACTER_SET.CHINA);
                break;
            default:
                break;
        }
    }

    /**
     * 顺时针旋转90度
     *
     * @param set
     */
    public void turn90ClockWiseRotatin(int set) {
        // Codes: 0 turns rotation off, 1 turns it on. Any other value appends nothing.
        switch (set) {
            case 0:
                esc.addTurn90ClockWiseRotatin(ENABLE.OFF);
                break;
            case 1:
                esc.addTurn90ClockWiseRotatin(ENABLE.ON);
                break;
            default:
                break;
        }
    }

    /**
     * 设置相对打印位置
     *
     * @param n1
     */
    public void setRelativePrintPositon(short n1) {
        // Moves the print position by n1 from where printing currently is, unlike
        // setAbsolutePrintPosition, which counts from the line start.
        esc.addSetRelativePrintPositon(n1);
    }

    /**
     * 选择页面代码
     *
     * @param LanguageValue
     */
    public void selectCodePage(String LanguageValue) {
        // Like selectInternationalCharacterSet, the string must exactly match one of these
        // CODEPAGE constant names. An unknown name queues nothing and keeps the current code page.
        switch (LanguageValue) {
            case "PC437":
                esc.addSelectCodePage(CODEPAGE.PC437);
                break;
            case "KATAKANA":
                esc.addSelectCodePage(CODEPAGE.KATAKANA);
                break;
            case "PC850":
                esc.addSelectCodePage(CODEPAGE.PC850);
                break;
            case "PC860":
                esc.addSelectCodePage(CODEPAGE.PC860);
                break;
            case "PC863":
                esc.addSelectCodePage(CODEPAGE.PC863);
                break;
            case "PC865":
                esc.addSelectCodePage(CODEPAGE.PC865);
                break;
            case "WEST_EUROPE":
                esc.addSelectCodePage(CODEPAGE.WEST_EUROPE);
                break;
            case "GREEK":
                esc.addSelectCodePage(CODEPAGE.GREEK);
                break;
            case "HEBREW":
                esc.addSelectCodePage(CODEPAGE.HEBREW);
                break;
            case "EAST_EUROPE":
                esc.addSelectCodePage(CODEPAGE.EAST_EUROPE);
                break;
            case "IRAN":
                esc.addSelectCodePage(CODEPAGE.IRAN);
                break;
            case "WPC1252":
                esc.addSelectCodePage(CODEPAGE.WPC1252);
                break;
            case "PC866":
                esc.addSelectCodePage(CODEPAGE.PC866);
                break;
            case "PC852":
                esc.addSelectCodePage(CODEPAGE.PC852);
                break;
            case "PC858":
                esc.addSelectCodePage(CODEPAGE.PC858);
                break;
            case "IRANII":
                esc.addSelectCodePage(CODEPAGE.IRANII);
                break;
            case "LATVIAN":
                esc.addSelectCodePage(CODEPAGE.LATVIAN);
                break;
            case "ARABIC":
                esc.addSelectCodePage(CODEPAGE.ARABIC);
                break;
            case "PT151":
                esc.addSelectCodePage(CODEPAGE.PT151);
                break;
            case "PC747":
                esc.addSelectCodePage(CODEPAGE.PC747);
                break;
            case "WPC1257":
                esc.addSelectCodePage(CODEPAGE.WPC1257);
                break;
            case "VIETNAM":
                esc.addSelectCodePage(CODEPAGE.VIETNAM);
                break;
            case "PC864":
                esc.addSelectCodePage(CODEPAGE.PC864);
                break;
            case "PC1001":
                esc.addSelectCodePage(CODEPAGE.PC1001);
                break;
            case "UYGUR":
                esc.addSelectCodePage(CODEPAGE.UYGUR);
                break;
            case "THAI":
                esc.addSelectCodePage(CODEPAGE.THAI);
                break;
            default:
                break;
        }
    }

    /**
     * 打开或者关闭上下颠倒模式
     *
     * @param set
     */
    public void turnUpsideDownModeOnOrOff(int set) {
        // Codes: 0 turns upside-down mode off, 1 turns it on. Any other value appends nothing.
        switch (set) {
            case 0:
                esc.addTurnUpsideDownModeOnOrOff(ENABLE.OFF);
                break;
            case 1:
                esc.addTurnUpsideDownModeOnOrOff(ENABLE.ON);
                break;
            default:
                break;
        }
    }

    /**
     * 设置字符大小
     *
     * @param w
     * @param h
     */
    public void setCharcterSize(int w, int h) {
        // Both zooms start null and are set only by the matching cases below.
        WIDTH_ZOOM width_zoom = null;
        HEIGHT_ZOOM height_zoom = null;
        // w and h each map 1 to 8 onto MUL_1 to MUL_8. For example, setCharcterSize(2, 1) gives
        // double-width, normal-height text, and setCharcterSize(2, 2) doubles both.
        switch (w) {
            case 1:
                width_zoom = WIDTH_ZOOM.MUL_1;
                break;
            case 2:
                width_zoom = WIDTH_ZOOM.MUL_2;
                break;
            case 3:
                width_zoom = WIDTH_ZOOM.MUL_3;
                break;
            case 4:
                width_zoom = WIDTH_ZOOM.MUL_4;
                break;
            case 5:
                width_zoom = WIDTH_ZOOM.MUL_5;
                break;
            case 6:
                width_zoom = WIDTH_ZOOM.MUL_6;
                break;
            case 7:
                width_zoom = WIDTH_ZOOM.MUL_7;
                break;
            case 8:
                width_zoom = WIDTH_ZOOM.MUL_8;
                break;
            default:
                break;
        }
        switch (h) {
            case 1:
                height_zoom = HEIGHT_ZOOM.MUL_1;
                break;
            case 2:
                height_zoom = HEIGHT_ZOOM.MUL_2;
                break;
            case 3:
                height_zoom = HEIGHT_ZOOM.MUL_3;
                break;
            case 4:
                height_zoom = HEIGHT_ZOOM.MUL_4;
                break;
            case 5:
                height_zoom = HEIGHT_ZOOM.MUL_5;
                break;
            case 6:
                height_zoom = HEIGHT_ZOOM.MUL_6;
                break;
            case 7:
                height_zoom = HEIGHT_ZOOM.MUL_7;
                break;
            case 8:
                height_zoom = HEIGHT_ZOOM.MUL_8;
                break;
            default:
                break;
        }
        // The size applies to all text queued after this call until it is set again or initialize
        // runs.
        esc.addSetCharcterSize(width_zoom, height_zoom);
    }

    /**
     * 打开/关闭反白模式
     *
     * @param se
     */
    public void turnReverseModeOnOrOff(int se) {
        // Codes: 0 turns white-on-black printing off, 1 turns it on. Any other value appends
        // nothing.
        switch (se) {
            case 0:
                esc.addTurnReverseModeOnOrOff(ENABLE.OFF);
                break;
            case 1:
                esc.addTurnReverseModeOnOrOff(ENABLE.ON);
                break;
            default:
                break;
        }
    }

    public void setLeftMargin(short n1) {
        // n1 is a Java short, so values above 32767 cannot be passed.
        esc.addSetLeftMargin(n1);
    }

    public void cutAndFeedPaper(byte feedlength) {
        // Feeds paper by feedlength and then cuts. Commands run in buffer order, so queue this
        // after the last printed content of the job.
        esc.addCutAndFeedPaper(feedlength);
    }

    public void cutPaper() {
        // Cuts without the extra feed that cutAndFeedPaper adds.
        esc.addCutPaper();
    }

    public void setPrintingAreaWidth(short width) {
        // width is passed straight to the library as the printable width.
        esc.addSetPrintingAreaWidth(width);
    }

    public void selectKanjiMode() {
        // Pairs with cancelKanjiMode below, which queues the opposite command.
        esc.addSelectKanjiMode();
    }

    public void cancelKanjiMode() {
        esc.addCancelKanjiMode();
    }

    /**
     * Kanji-mode version of turnUnderlineModeOnOrOff, with the same codes: 0 off, 1 one dot, 2 two
     * dots.
     */
    public void setKanjiUnderLineMode(int set) {
        switch (set) {
            case 0:
                esc.addSetKanjiUnderLine(UNDERLINE_MODE.OFF);
                break;
            case 1:
                esc.addSetKanjiUnderLine(UNDERLINE_MODE.UNDERLINE_1DOT);
                break;
            case 2:
                esc.addSetKanjiUnderLine(UNDERLINE_MODE.UNDERLINE_2DOT);
                break;
            default:
                break;
        }
    }

    public void setKanjiLeftAndRightSpace(byte n, byte m) {
        // n and m are passed to the library in the same order as they are received.
        esc.addSetKanjiLefttandRightSpace(n, m);
    }

    /**
     * Codes: 0 turns quadruple size off, 1 turns it on. Any other value appends nothing.
     */
    public void setQuadrupleModeForKanji(int set) {

        switch (set) {
            case 0:
                esc.addSetQuadrupleModeForKanji(ENABLE.OFF);
                break;
            case 1:
                esc.addSetQuadrupleModeForKanji(ENABLE.ON);
                break;
            default:
                break;
        }
    }

    /**
     * Places the readable text of later barcodes. Codes: 0 hides it, 1 prints above, 2 prints
     * below, 3 prints above and below. Any other value appends nothing.
     */
    public void selectPrintingPositionForHRICharacters(int position) {
        switch (position) {
            case 0:
                esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.NO_PRINT);
                break;
            case 1:
                esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.ABOVE);
                break;
            case 2:
                esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.BELOW);
                break;
            case 3:
                esc.addSelectPrintingPositionForHRICharacters(HRI_POSITION.ABOVE_AND_BELOW);
                break;
            default:
                break;
        }
    }

    /**
     * Codes: 0 sets the barcode text to font A, 1 to font B. Any other value appends nothing.
     */
    public void addSetFontForHRICharacter(int set) {
        switch (set) {
            case 0:
                esc.addSetFontForHRICharacter(FONT.FONTA);
                break;
            case 1:
                esc.addSetFontForHRICharacter(FONT.FONTB);
                break;
            default:
                break;
        }
    }

    /**
     * Barcode height and width are settings, not barcodes. Because commands run in buffer order,
     * call them before the printUPCA to printCODE128 call they should affect.
     */
    public void setBarcodeHeight(byte height) {
        esc.addSetBarcodeHeight(height);
    }

    public void setBarcodeWidth(byte width) {
        // width is a Java byte passed straight to the library.
        esc.addSetBarcodeWidth(width);
    }

    public void printUPCA(String codes) {
        // Each print... barcode method below queues the codes string unchanged, except
        // printCODE128.
        esc.addUPCA(codes);
    }

    public void printUPCE(String codes) {
        esc.addUPCE(codes);
    }

    public void printEAN13(String codes) {
        esc.addEAN13(codes);
    }

    public void printEAN8(String codes) {
        esc.addEAN8(codes);
    }

    public void printCODE39(String codes) {
        esc.addCODE39(codes);
    }

    public void printITF(String codes) {
        esc.addITF(codes);
    }

    public void printCODEBAR(String codes) {
        esc.addCODABAR(codes);
    }

    public void printCODE93(String codes) {
        esc.addCODE93(codes);
    }

    public void printCODE128(String codes) {
        // Unlike the other barcode methods, the data is first passed through esc.genCodeB, and the
        // result of that call is what gets queued.
        esc.addCODE128(esc.genCodeB(codes));
    }

    public void selectSizeOfModuleForQRCode(byte n) {
        // The QR methods must be called in order: size, error correction level, storeQRCodeData,
        // then printQRCode. Storing the data does not print it.
        esc.addSelectSizeOfModuleForQRCode(n);
    }

    public void selectErrorCorrectionLevelForQRCode(byte level) {
        esc.addSelectErrorCorrectionLevelForQRCode(level);
    }

    public void storeQRCodeData(String codes) {
        // Only printQRCode makes the stored data appear on paper.
        esc.addStoreQRCodeData(codes);
    }

    public void printQRCode() {
        // Prints the QR code most recently stored with storeQRCodeData, using the size and level
        // set before it.
        esc.addPrintQRCode();
    }

    /**
     * Sends the job built since initialize. It returns what writeDataImmediately returns, or false
     * if an IOException is thrown.
     */
    public boolean printFinish() {
        try {
            // This sends everything queued since initialize in one write. esc is not reset here,
            // so calling this twice sends the same job twice. A failed write returns false.
            return UPrintUtil.mPort.writeDataImmediately(esc.getCommand());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void generatePluseAtRealtime(int set, byte number) {
        // Codes: 0 sends the pulse on LabelCommand.FOOT.F2, 1 sends it on F5. number is passed
        // through unchanged, and any other code appends nothing.
        switch (set) {
            case 0:
                esc.addGeneratePluseAtRealtime(LabelCommand.FOOT.F2, number);
                break;
            case 1:
                esc.addGeneratePluseAtRealtime(LabelCommand.FOOT.F5, number);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the live printer status through UPrintUtil.mPort, stores it in status and returns it.
     * This does not use or change the esc buffer, so it can be called before or between jobs.
     */
    public int checkState() {
        // Returns -99 without touching status when there is no port, for example when init found
        // no USB device.
        if (UPrintUtil.mPort == null)
            return -99;
        try {
            Command cmd = UPrintUtil.mPort.getCommand();
            // The status value comes from the port's own getCommand, so the query is built for the
            // command set the port reports.
            status = UPrintUtil.mPort.getPrinterStatus(cmd);
            Log.d("打印机状态：", status + "");
        } catch (IOException e) {
            // On either exception status is reset to -2, the same value used before any reading
            // has succeeded, so a failed read is not reported as the previous status.
            status = -2;
            Log.e("1111", e.getMessage());
        } catch (Exception e) {
            status = -2;
            Log.e("2222", e.getMessage());
        }

        // Returns the fresh reading, or -2 if either exception branch ran.
        return status;
    }

}

package com.gprinter.command;

import android.graphics.Bitmap;

import com.gprinter.utils.GpUtils;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds an ESC/POS job: each add* method appends the command bytes its name says.
 */
public class EscCommand {
    /** Default text encoding: the receipts are Chinese. */
    private static final String DEFAULT_CHARSET = "GB18030";

    private final Vector<Byte> command = new Vector<>();

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);
        private final byte value;

        JUSTIFICATION(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum ENABLE {
        OFF(0), ON(1);
        private final byte value;

        ENABLE(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum FONT {
        FONTA(0), FONTB(1);
        private final byte value;

        FONT(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum UNDERLINE_MODE {
        OFF(0), UNDERLINE_1DOT(1), UNDERLINE_2DOT(2);
        private final byte value;

        UNDERLINE_MODE(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum HRI_POSITION {
        NO_PRINT(0), ABOVE(1), BELOW(2), ABOVE_AND_BELOW(3);
        private final byte value;

        HRI_POSITION(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    /** GS ! width bits (high nibble) */
    public enum WIDTH_ZOOM {
        MUL_1(0x00), MUL_2(0x10), MUL_3(0x20), MUL_4(0x30), MUL_5(0x40), MUL_6(0x50), MUL_7(0x60), MUL_8(0x70);
        private final byte value;

        WIDTH_ZOOM(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    /** GS ! height bits (low nibble) */
    public enum HEIGHT_ZOOM {
        MUL_1(0), MUL_2(1), MUL_3(2), MUL_4(3), MUL_5(4), MUL_6(5), MUL_7(6), MUL_8(7);
        private final byte value;

        HEIGHT_ZOOM(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    /** ESC R n */
    public enum CHARACTER_SET {
        USA(0), FRANCE(1), GERMANY(2), UK(3), DENMARK_I(4), SWEDEN(5), ITALY(6), SPAIN_I(7), JAPAN(8),
        NORWAY(9), DENMARK_II(10), SPAIN_II(11), LATIN_AMERCIA(12), KOREAN(13), SLOVENIA(14), CHINA(15);
        private final byte value;

        CHARACTER_SET(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    /** ESC t n */
    public enum CODEPAGE {
        PC437(0), KATAKANA(1), PC850(2), PC860(3), PC863(4), PC865(5), WEST_EUROPE(6), GREEK(7), HEBREW(8),
        EAST_EUROPE(9), IRAN(10), WPC1252(16), PC866(17), PC852(18), PC858(19), IRANII(20), LATVIAN(21),
        ARABIC(22), PT151(23), PC747(24), WPC1257(25), VIETNAM(27), PC864(28), PC1001(29), UYGUR(30), THAI(255);
        private final byte value;

        CODEPAGE(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * A copy of the job so far; the ports clear the Vector they send, so the job stays here.
     */
    public Vector<Byte> getCommand() {
        return new Vector<>(command);
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION just) {
        add(0x1B, 0x61, just.getValue());
    }

    /** ESC ! n */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int n = font.getValue();
        if (emphasized == ENABLE.ON) {
            n |= 0x08;
        }
        if (doubleHeight == ENABLE.ON) {
            n |= 0x10;
        }
        if (doubleWidth == ENABLE.ON) {
            n |= 0x20;
        }
        if (underline == ENABLE.ON) {
            n |= 0x80;
        }
        add(0x1B, 0x21, n);
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n);
    }

    public void addText(String text) {
        addText(text, DEFAULT_CHARSET);
    }

    public void addText(String text, String charsetName) {
        if (text != null) {
            add(text.getBytes(Charset.forName(charsetName)));
        }
    }

    /**
     * GS v 0 m: the bitmap scaled to width (rounded up to whole bytes), height in proportion.
     */
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        if (bitmap == null) {
            return;
        }
        int w = (width + 7) / 8 * 8;
        int h = Math.max(1, bitmap.getHeight() * w / bitmap.getWidth());
        Bitmap scaled = GpUtils.resizeImage(bitmap, w, h);
        int rowBytes = w / 8;
        add(0x1D, 0x76, 0x30, mode & 0x03, rowBytes & 0xff, rowBytes >> 8, h & 0xff, h >> 8);
        add(GpUtils.toMonoRows(scaled, true));
    }

    /** ESC SP n */
    public void addSetRightSideCharacterSpacing(byte n) {
        add(0x1B, 0x20, n);
    }

    /** ESC $ nL nH */
    public void addSetAbsolutePrintPosition(short n) {
        add(0x1B, 0x24, n & 0xff, (n >> 8) & 0xff);
    }

    /** ESC 2 */
    public void addSelectDefualtLineSpacing() {
        add(0x1B, 0x32);
    }

    /** ESC 3 n */
    public void addSetLineSpacing(byte n) {
        add(0x1B, 0x33, n);
    }

    /** ESC E n */
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add(0x1B, 0x45, enable.getValue());
    }

    /** ESC G n */
    public void addTurnDoubleStrikeOnOrOff(ENABLE enable) {
        add(0x1B, 0x47, enable.getValue());
    }

    /** ESC - n */
    public void addTurnUnderlineModeOnOrOff(UNDERLINE_MODE mode) {
        add(0x1B, 0x2D, mode.getValue());
    }

    /** ESC M n */
    public void addSelectCharacterFont(FONT font) {
        add(0x1B, 0x4D, font.getValue());
    }

    /** ESC R n */
    public void addSelectInternationalCharacterSet(CHARACTER_SET set) {
        add(0x1B, 0x52, set.getValue());
    }

    /** ESC V n */
    public void addTurn90ClockWiseRotatin(ENABLE enable) {
        add(0x1B, 0x56, enable.getValue());
    }

    /** ESC \ nL nH (negative n moves left) */
    public void addSetRelativePrintPositon(short n) {
        add(0x1B, 0x5C, n & 0xff, (n >> 8) & 0xff);
    }

    /** ESC t n */
    public void addSelectCodePage(CODEPAGE page) {
        add(0x1B, 0x74, page.getValue());
    }

    /** ESC { n */
    public void addTurnUpsideDownModeOnOrOff(ENABLE enable) {
        add(0x1B, 0x7B, enable.getValue());
    }

    /** GS ! n; a null axis means x1 */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        int n = (width == null ? 0 : width.getValue()) | (height == null ? 0 : height.getValue());
        add(0x1D, 0x21, n);
    }

    /** GS B n */
    public void addTurnReverseModeOnOrOff(ENABLE enable) {
        add(0x1D, 0x42, enable.getValue());
    }

    /** GS L nL nH */
    public void addSetLeftMargin(short n) {
        add(0x1D, 0x4C, n & 0xff, (n >> 8) & 0xff);
    }

    /** GS V 66 n: feed n dots, then partial cut */
    public void addCutAndFeedPaper(byte length) {
        add(0x1D, 0x56, 0x42, length);
    }

    /** GS V 1: partial cut */
    public void addCutPaper() {
        add(0x1D, 0x56, 0x01);
    }

    /** GS W nL nH */
    public void addSetPrintingAreaWidth(short width) {
        add(0x1D, 0x57, width & 0xff, (width >> 8) & 0xff);
    }

    /** FS & */
    public void addSelectKanjiMode() {
        add(0x1C, 0x26);
    }

    /** FS . */
    public void addCancelKanjiMode() {
        add(0x1C, 0x2E);
    }

    /** FS - n */
    public void addSetKanjiUnderLine(UNDERLINE_MODE mode) {
        add(0x1C, 0x2D, mode.getValue());
    }

    /** FS S n1 n2 */
    public void addSetKanjiLefttandRightSpace(byte left, byte right) {
        add(0x1C, 0x53, left, right);
    }

    /** FS W n */
    public void addSetQuadrupleModeForKanji(ENABLE enable) {
        add(0x1C, 0x57, enable.getValue());
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.getValue());
    }

    /** GS f n */
    public void addSetFontForHRICharacter(FONT font) {
        add(0x1D, 0x66, font.getValue());
    }

    /** GS h n */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height);
    }

    /** GS w n */
    public void addSetBarcodeWidth(byte width) {
        add(0x1D, 0x77, width);
    }

    /** GS k m n d1..dn */
    private void addBarcode(int m, String content) {
        byte[] data = content.getBytes(Charset.forName("US-ASCII"));
        add(0x1D, 0x6B, m, data.length);
        add(data);
    }

    public void addUPCA(String content) {
        addBarcode(65, content);
    }

    public void addUPCE(String content) {
        addBarcode(66, content);
    }

    public void addEAN13(String content) {
        addBarcode(67, content);
    }

    public void addEAN8(String content) {
        addBarcode(68, content);
    }

    public void addCODE39(String content) {
        addBarcode(69, content);
    }

    public void addITF(String content) {
        addBarcode(70, content);
    }

    public void addCODABAR(String content) {
        addBarcode(71, content);
    }

    public void addCODE93(String content) {
        addBarcode(72, content);
    }

    /** content must start with a code set selector ({A, {B or {C), see genCodeB */
    public void addCODE128(String content) {
        addBarcode(73, content);
    }

    /** CODE128 data in code set B; a literal '{' is sent as "{{". */
    public String genCodeB(String content) {
        return "{B" + content.replace("{", "{{");
    }

    /** GS ( k fn 167: module size */
    public void addSelectSizeOfModuleForQRCode(byte n) {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, n);
    }

    /** GS ( k fn 169: error correction level, 48..51 = L, M, Q, H */
    public void addSelectErrorCorrectionLevelForQRCode(byte n) {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, n);
    }

    /** GS ( k fn 180: store the data */
    public void addStoreQRCodeData(String content) {
        byte[] data = content.getBytes(Charset.forName(DEFAULT_CHARSET));
        int len = data.length + 3;
        add(0x1D, 0x28, 0x6B, len & 0xff, (len >> 8) & 0xff, 0x31, 0x50, 0x30);
        add(data);
    }

    /** GS ( k fn 181: print the stored symbol */
    public void addPrintQRCode() {
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    /** DLE DC4 1 m t: drawer pulse on pin m for t x 100 ms */
    public void addGeneratePluseAtRealtime(LabelCommand.FOOT foot, byte t) {
        add(0x10, 0x14, 0x01, foot.getValue(), t);
    }
}

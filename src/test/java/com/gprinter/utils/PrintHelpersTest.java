package com.gprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.zip.Inflater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 58 mm receipt lines, bitmap to 1-bit rows, printer status decoding and bitmap conversions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintHelpersTest {

    private static String spaces(int n) {
        return new String(new char[n]).replace('\0', ' ');
    }

    /** Columns are counted in GB18030 bytes (a Chinese character is 2), 32 to a line. */
    @Test
    public void menu58Lines() {
        assertEquals("合计" + spaces(23) + "12.50\n", Menu58Utils.printTwoData("合计", "12.50"));
        // 18 + 6 + 8 bytes; the name wraps every 9 characters.
        assertEquals("可口可乐零度无糖饮" + spaces(5) + "2" + spaces(4) + "7.00\n" + "料500ml\n",
                Menu58Utils.printThreeData("可口可乐零度无糖饮料500ml", "2", "7.00"));
        // 16 + 6 + 4 + 6 bytes; the name wraps every 8 characters.
        assertEquals("牛奶" + spaces(12) + spaces(2) + "3.50" + spaces(3) + "2" + spaces(2) + "7.00\n",
                Menu58Utils.printFourData("牛奶", "3.50", "2", "7.00"));
    }

    @Test
    public void bitmapToOneBitRows() {
        Bitmap bmp = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(15, 1, Color.BLACK);
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 0, 1}, DotCommandUtil.bitmapToBytes(bmp, false));
        assertArrayEquals("dark as 0", new byte[]{0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE},
                DotCommandUtil.packBitmap(bmp, false, false));
        // Width 12: the last byte of a row is left-aligned, its missing columns 0.
        Bitmap narrow = Bitmap.createBitmap(12, 1, Bitmap.Config.ARGB_8888);
        narrow.eraseColor(Color.WHITE);
        narrow.setPixel(11, 0, Color.BLACK);
        assertArrayEquals(new byte[]{0, 0x10}, DotCommandUtil.bitmapToBytes(narrow, false));

        // Error diffusion turns a mid grey into a mix of black and white dots.
        Bitmap grey = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(128, 128, 128));
        int black = 0;
        for (byte b : DotCommandUtil.bitmapToBytes(grey, true)) {
            black += Integer.bitCount(b & 0xff);
        }
        assertTrue("black dots: " + black, black > 64 && black < 192);
    }

    /** Bitmap to ESC/POS raster and to TSPL BITMAP (plain and zlib). */
    @Test
    public void bitmapToEscAndTspl() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(15, 1, Color.BLACK);
        assertEquals("1D 76 30 00 02 00 02 00 80 00 00 01", HexUtils.byte2HexStr(PDFUtils.drawEscPDF(bmp)));
        byte[] tspl = PDFUtils.drawTscPDF(bmp);
        assertEquals("BITMAP 0,0,2,2,0,", new String(tspl, 0, 17, "US-ASCII"));
        assertEquals("7F FF FF FE 0D 0A", HexUtils.byte2HexStr(Arrays.copyOfRange(tspl, 17, tspl.length)));

        byte[] packed = PDFUtils.drawTscPDFLib(bmp);
        String text = new String(packed, "ISO-8859-1");
        int comma = text.indexOf(',', "BITMAP 0,0,2,2,3,".length());
        assertTrue(text, text.startsWith("BITMAP 0,0,2,2,3,"));
        int len = Integer.parseInt(text.substring(17, comma));
        Inflater inflater = new Inflater();
        inflater.setInput(packed, comma + 1, len);
        byte[] rows = new byte[4];
        assertEquals(4, inflater.inflate(rows));
        assertArrayEquals(new byte[]{0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE}, rows);
        assertEquals(comma + 1 + len + 2, packed.length);

        assertEquals("an unreadable PDF gives no pages", null, PDFUtils.PDFToBitmap(new File("/no/such.pdf"), 384));
    }

    @Test
    public void statusDecoding() {
        assertEquals(-1, PrinterState.resolveData(null, Command.ESC));
        assertEquals(-1, PrinterState.resolveData(new byte[]{0x12}, null));
        assertEquals(0, PrinterState.resolveData(new byte[]{0x12}, Command.ESC));
        assertEquals("ESC paper out", -2, PrinterState.resolveData(new byte[]{0x32}, Command.ESC));
        assertEquals("ESC cover open", -3, PrinterState.resolveData(new byte[]{0x16}, Command.ESC));
        assertEquals("ESC overheat", -4, PrinterState.resolveData(new byte[]{0x52}, Command.ESC));
        assertEquals(0, PrinterState.resolveData(new byte[]{0}, Command.TSC));
        assertEquals(-2, PrinterState.resolveData(new byte[]{0x04}, Command.TSC));
        assertEquals(-2, PrinterState.resolveData(new byte[]{0x02}, Command.CPCL));
        String zplOk = "030,0,0,0245,000,0,0,0,000,0,0,0\r\n000,0,0,0,0,2,4,0,00000000,1,000\r\n1234,0\r\n";
        assertEquals(0, PrinterState.resolveData(zplOk.getBytes(), Command.ZPL));
        String zplPaperOut = "030,1,0,0245,000,0,0,0,000,0,0,0\r\n000,0,0,0,0,2,4,0,00000000,1,000\r\n1234,0\r\n";
        assertEquals(-2, PrinterState.resolveData(zplPaperOut.getBytes(), Command.ZPL));
        assertEquals("short ZPL reply", -1, PrinterState.resolveData("030,0".getBytes(), Command.ZPL));
    }
}

/*
 * Robolectric tests that build ESC/POS jobs with EscCommand and compare the bytes from getCommand,
 * rendered as hex, against fixed expected strings. NATIVE graphics mode gives real Bitmap pixel
 * storage for the raster test.
 */
package com.gprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.gprinter.utils.HexUtils;
import com.gprinter.utils.SDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

import static org.junit.Assert.assertEquals;

/** An ESC/POS job composed with EscCommand (sending it: EthernetPortTest, GprinterExample). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EscCommandTest {

    /**
     * The helper turns the Vector into a byte array and then into space-separated hex, the form
     * the expected strings use.
     */
    static String hex(Vector<Byte> v) {
        return HexUtils.byte2HexStr(SDKUtils.convertVectorByteToBytes(v));
    }

    @Test
    public void composesTheBytesTheMethodsName() {
        // A single job runs many adders in sequence and is compared as one string, so a change in
        // the order or encoding of any adder fails the whole test.
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTB, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        // Passing null for the height pins down what the adder emits when only the width is given.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, null);
        esc.addText("总计");
        esc.addPrintAndLineFeed();
        esc.addSetRelativePrintPositon((short) -2);
        esc.addSetBarcodeHeight((byte) 0x50);
        esc.addCODE128(esc.genCodeB("A{1"));
        esc.addEAN13("6901234567892");
        esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31);
        esc.addStoreQRCodeData("http://x");
        esc.addPrintQRCode();
        esc.addCutAndFeedPaper((byte) 3);
        esc.addGeneratePluseAtRealtime(LabelCommand.FOOT.F5, (byte) 2);
        assertEquals("1B 40 1B 61 01 1B 21 29 1D 21 10 D7 DC BC C6 0A 1B 5C FE FF 1D 68 50 "
                + "1D 6B 49 06 7B 42 41 7B 7B 31 "
                + "1D 6B 43 0D 36 39 30 31 32 33 34 35 36 37 38 39 32 "
                + "1D 28 6B 03 00 31 45 31 1D 28 6B 0B 00 31 50 30 68 74 74 70 3A 2F 2F 78 1D 28 6B 03 00 31 51 30 "
                + "1D 56 42 03 10 14 01 01 02", hex(esc.getCommand()));
    }

    /** The ports clear the Vector they send: the job itself must stay for a second print. */
    @Test
    public void getCommandGivesACopy() {
        // Clearing the returned Vector must not touch the job, because each getCommand call
        // returns a fresh copy.
        EscCommand esc = new EscCommand();
        esc.addCutPaper();
        esc.getCommand().clear();
        assertEquals("1D 56 01", hex(esc.getCommand()));
    }

    /** GS v 0: 1 = dark pixel, MSB = leftmost, rows padded to bytes; see-through counts as white. */
    @Test
    public void rasterBitmap() {
        // The pixels cover an opaque black, a mostly transparent black and an opaque dark grey, so
        // the expected bytes fix how each case is treated.
        Bitmap bmp = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(9, 0, Color.argb(0x40, 0, 0, 0));
        bmp.setPixel(15, 1, Color.rgb(0x30, 0x30, 0x30));
        EscCommand esc = new EscCommand();
        esc.addRastBitImage(bmp, 16, 0);
        assertEquals("1D 76 30 00 02 00 02 00 80 00 00 01", hex(esc.getCommand()));
    }
}

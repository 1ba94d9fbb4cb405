/*
 * Composes a receipt with EscCommand covering text in two sizes, bold, a CODE128 barcode, a QR
 * code, a raster image, feed, cut and a cash-drawer pulse. It sends the job over EthernetPort to
 * the StandInProcess printer and waits until that many bytes arrive. The bytes are printed to
 * stdout as a hex dump and as GB18030 text, so the output is meant to be read rather than
 * asserted; only a failed open throws.
 */
package com.gprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.gprinter.io.EthernetPort;
import com.gprinter.io.PortManager;
import com.gprinter.utils.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.Charset;

/**
 * The printer SDK in short: compose a receipt with EscCommand, send it over the Ethernet port to
 * the stand-in network printer (stubs/printer), and show what the printer received.
 * Run: mvn -q test -Dtest=GprinterExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GprinterExample {

    @Test
    public void printReceipt() throws Exception {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // Size, justification and emphasis stay in effect in the printer until they are set again,
        // so each is switched back after the text that needs it.
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2);
        esc.addText("自助收银\n");
        esc.addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        esc.addText("牛奶 x2                     7.00\n");
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
        esc.addSetBarcodeHeight((byte) 60);
        esc.addCODE128(esc.genCodeB("DOC0001"));
        esc.addSelectSizeOfModuleForQRCode((byte) 4);
        esc.addStoreQRCodeData("DOC0001");
        esc.addPrintQRCode();
        // A 16x2 all-black bitmap makes a small raster image whose rows fill whole bytes.
        Bitmap logo = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        esc.addRastBitImage(logo, 16, 0);
        esc.addPrintAndFeedLines((byte) 3);
        esc.addCutPaper();
        esc.addGeneratePluseAtRealtime(LabelCommand.FOOT.F2, (byte) 2);

        try (StandInProcess printer = StandInProcess.network()) {
            PrinterDevices devices = new PrinterDevices();
            devices.setIp("127.0.0.1");
            devices.setPort(Integer.parseInt(printer.where()));
            devices.setCommand(Command.ESC);
            PortManager port = new EthernetPort(devices);
            if (!port.openPort()) {
                throw new IllegalStateException("stand-in printer not reachable");
            }
            // The size comes from one copy and the write from another, since each getCommand call
            // returns a fresh copy and writeDataImmediately empties the one it sends.
            int size = esc.getCommand().size();
            port.writeDataImmediately(esc.getCommand());
            byte[] got = printer.awaitReceived(size);

            System.out.println("stand-in printer at 127.0.0.1:" + printer.where() + " received " + got.length + " bytes:");
            // The dump shows 16 bytes per row after a 4-digit hex offset; e.g. 40 bytes give rows
            // at 0000, 0010 and 0020, the last holding 8 bytes.
            for (int i = 0; i < got.length; i += 16) {
                StringBuilder hex = new StringBuilder();
                for (int j = i; j < Math.min(i + 16, got.length); j++) {
                    // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
                    // FF and not as a sign-extended value.
                    hex.append(String.format("%02X ", got[j] & 0xff));
                }
                System.out.println(String.format("%04X  %s", i, hex));
            }
            System.out.println("text (GB18030, control bytes as '.'):");
            // Every control char except line feed, plus DEL and the replacement char U+FFFD that
            // decoding gives for invalid bytes, is shown as '.', so command bytes don't garble the
            // console.
            System.out.println(new String(got, Charset.forName("GB18030")).replaceAll("[\\x00-\\x09\\x0B-\\x1F\\x7F\\uFFFD]", "."));
            System.out.flush();
            // The port is closed inside the try so the connection ends before the printer process
            // is closed.
            port.closePort();
        }
    }
}

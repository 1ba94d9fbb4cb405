/*
 * Tests JiaboPrintUtil against Robolectric's USB host shadows. Two devices are registered, and
 * only the printer-class one should be listed and opened as UPrintUtil's static gprinter port. A
 * daemon thread copies the shadow connection's outgoing stream into printed. printedHex waits on
 * that buffer and empties it, so each assertion sees only the bytes written since the previous
 * one. Printer replies are queued with writeIncomingData before each checkState call.
 */
package com.selvelio.cclselfpos.device.printer;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.gprinter.utils.Command;
import com.gprinter.utils.HexUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** JiaboPrintUtil prints on a USB printer (Robolectric's USB host shadows) through UPrintUtil. */
@RunWith(RobolectricTestRunner.class)
public class JiaboPrintUtilTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** A USB device with one interface of the given class, with bulk OUT 0x01 and IN 0x81. */
    static UsbDevice usbDevice(String name, int interfaceClass) {
        // The interface class is what tells the HID device from the printer in this test.
        UsbInterface intf = new UsbInterface(0, 0, "if0", interfaceClass, 1, 2);
        intf.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "cfg", 0x80, 50);
        config.setInterfaces(new Parcelable[]{intf});
        // Both devices get the same IDs, strings and serial, so only the device name and the
        // interface class differ between them.
        return new UsbDevice.Builder(name, 0x0483, 0x5720, 0, 0, 0, "maker", "usb device", "1.0",
                new UsbConfiguration[]{config}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** Keeps what the app writes to the USB printer. */
    private void drain(final InputStream out) {
        // Reads until read returns 0 or -1 or throws. Each write locks printed, because printedHex
        // reads and resets it from the test thread. As a daemon, the thread never keeps the JVM
        // alive.
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            int n;
            try {
                while ((n = out.read(buf)) > 0) {
                    synchronized (printed) {
                        printed.write(buf, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private String printedHex(int n) throws InterruptedException {
        // Waits up to 5 seconds for at least n bytes, then returns whatever arrived as spaced hex
        // and clears the buffer. For example, three bytes give "10 04 02". A short write therefore
        // fails the equality check instead of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (printed) {
                if (printed.size() >= n) {
                    break;
                }
            }
            Thread.sleep(10);
        }
        synchronized (printed) {
            String hex = HexUtils.byte2HexStr(printed.toByteArray());
            printed.reset();
            return hex;
        }
    }

    @After
    public void closePrinter() {
        // mPort is static and outlives the test, so closing it here keeps a later test from
        // inheriting the open port.
        if (UPrintUtil.mPort != null) {
            UPrintUtil.mPort.closePort();
        }
    }

    @Test
    public void receiptOnTheUsbPrinterStateAndDrawer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The HID device is added first, so the list assertion shows that it is skipped, not
        // merely absent.
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_HID), true);
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_PRINTER), true);
        assertEquals(Collections.singletonList("/dev/bus/usb/001/003"), UPrintUtil.getUsbDeviceList(context));

        // Getting the instance is what opens the port; the assertions right after it check mPort.
        JiaboPrintUtil printer = JiaboPrintUtil.getInstance();
        assertNotNull("the printer is open as the gprinter port", UPrintUtil.mPort);
        assertEquals(Command.ESC, UPrintUtil.mPort.getCommand());
        // The private connection field is read reflectively to reach its shadow, whose outgoing
        // stream holds every byte the app writes.
        UsbDeviceConnection connection = ReflectionHelpers.getField(UPrintUtil.mPort, "connection");
        ShadowUsbDeviceConnection usbPrinter = shadowOf(connection);
        drain(usbPrinter.getOutgoingDataStream());

        printer.initialize();
        printer.selectJustification(1);
        printer.printText("收银小票");
        printer.setCharcterSize(2, 9);
        printer.printCODE128("NO{1");
        printer.cutPaper();
        printer.generatePluseAtRealtime(0, (byte) 2);
        // The calls above only build the job, and the bytes arrive on printFinish. A second
        // printFinish sends the same 36 bytes again, so the job is kept after it is sent.
        assertTrue(printer.printFinish());
        String receipt = "1B 40 1B 61 01 CA D5 D2 F8 D0 A1 C6 B1 0A 1D 21 10 1D 6B 49 07 7B 42 4E 4F 7B 7B 31 1D 56 01 10 14 01 00 02";
        assertEquals(receipt, printedHex(36));
        printer.printFinish();
        assertEquals("a second printFinish prints the job again", receipt, printedHex(36));

        // checkState asks DLE EOT 2 and decodes the printer's reply byte.
        usbPrinter.writeIncomingData(new byte[]{0x12});
        // The reply is queued before checkState runs. The query is the only output it produces.
        assertEquals(0, printer.checkState());
        assertEquals("10 04 02", printedHex(3));
        usbPrinter.writeIncomingData(new byte[]{0x32});
        assertEquals("paper out", -2, printer.checkState());
        usbPrinter.writeIncomingData(new byte[]{0x16});
        assertEquals("cover open", -3, printer.checkState());

        // a write that cannot reach the printer is reported
        ReflectionHelpers.setField(UPrintUtil.mPort, "outputStream", null);
        // With the port's output stream nulled by reflection, printFinish must report false rather
        // than throw.
        assertFalse(printer.printFinish());
    }
}

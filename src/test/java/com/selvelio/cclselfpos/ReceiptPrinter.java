package com.selvelio.cclselfpos;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.selvelio.cclselfpos.device.printer.UsbPrintManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;

import static org.robolectric.Shadows.shadowOf;

/**
 * A USB ESC/POS receipt printer for AppDriver, on Robolectric's USB host shadows: it reads what the app sends
 * to the connection UsbPrintManager has open, answers the status queries (DLE EOT n, GS r n) with one byte
 * each, and writes the rest into {@link #printed} as text: commands as short tags, text decoded as GBK.
 */
public class ReceiptPrinter {
    /** What the printer has printed. */
    public final StringBuffer printed = new StringBuffer();
    /** The replies to DLE EOT 1..4 (status, offline cause, error cause, paper sensor): 0x12 is all clear. */
    public final int[] status = {0x12, 0x12, 0x12, 0x12};
    private Thread printerThread;

    public void stop() {
        if (printerThread != null) {
            printerThread.interrupt();
        }
    }

    /** Plugs the printer in, allowed for the app; Android announces it if asked. */
    public void attach(boolean announce) {
        // one printer-class interface with a bulk OUT and a bulk IN endpoint
        UsbInterface intf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "printer", 0x80, 50);
        config.setInterfaces(new Parcelable[]{intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0fe6, 0x811e, 0, 0, 0, "POS",
                "Receipt printer", "1.00", new UsbConfiguration[]{config}, "PRN0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "PRN0001";
                    }
                });
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        if (printerThread == null) {
            printerThread = new Thread(this::runPrinter, "usb-printer-standin");
            printerThread.setDaemon(true);
            printerThread.start();
        }
        if (announce) {
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        }
    }

    /**
     * The printer: reads what reaches it on the connection the app has open now (a new one on each
     * open), answers status queries and turns the rest into text.
     */
    private void runPrinter() {
        UsbDeviceConnection connection = null;
        InputStream in = null;
        PipedInputStream pipe = null;
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!Thread.currentThread().isInterrupted()) {
            UsbDeviceConnection now = UsbPrintManager.mUsbDriver;
            if (now != connection) {
                connection = now;
                in = now == null ? null : shadowOf(now).getOutgoingDataStream();
                pipe = now == null ? null : outgoingPipe(now);
                pending.reset();
            }
            int n = 0;
            try {
                if (in != null && in.available() > 0) {
                    n = in.read(buf);
                }
            } catch (IOException e) {
                in = null;
            }
            if (n <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            // the pipe holds 1 KB; a writer waiting for room is woken at once, not after its 1 s wait
            synchronized (pipe) {
                pipe.notifyAll();
            }
            pending.write(buf, 0, n);
            byte[] data = pending.toByteArray();
            int done = decode(data, connection);
            pending.reset();
            pending.write(data, done, data.length - done);
        }
    }

    private static PipedInputStream outgoingPipe(UsbDeviceConnection connection) {
        try {
            Field f = ShadowUsbDeviceConnection.class.getDeclaredField("outgoingDataPipedInputStream");
            f.setAccessible(true);
            return (PipedInputStream) f.get(shadowOf(connection));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Charset GBK = Charset.forName("GBK");

    /** Decodes the whole commands at the start of d into printed; returns how many bytes it used. */
    private int decode(byte[] d, UsbDeviceConnection connection) {
        int i = 0;
        int text = -1;
        while (i < d.length) {
            int b = d[i] & 0xFF;
            if (b >= 0x20 || b == 0x0A) {
                if (text < 0) {
                    text = i;
                }
                i++;
                continue;
            }
            if (text >= 0) {
                printed.append(new String(d, text, i - text, GBK));
                text = -1;
            }
            int len = command(d, i, connection);
            if (len == 0) {
                return i;
            }
            i += len;
        }
        if (text >= 0) {
            // text may end inside a two-byte character: keep its last byte for the next read
            int end = (d[d.length - 1] & 0x80) != 0 && gbkLeadByte(d, text) ? d.length - 1 : d.length;
            printed.append(new String(d, text, end - text, GBK));
            return end;
        }
        return i;
    }

    private static boolean gbkLeadByte(byte[] d, int from) {
        boolean lead = false;
        for (int j = from; j < d.length; j++) {
            lead = !lead && (d[j] & 0x80) != 0;
        }
        return lead;
    }

    /** The length of the command at i (0 if it is not all there yet), tagging it into printed. */
    private int command(byte[] d, int i, UsbDeviceConnection connection) {
        int left = d.length - i;
        int b = d[i] & 0xFF;
        int c = left > 1 ? d[i + 1] & 0xFF : -1;
        if (c < 0) {
            return 0;
        }
        if (b == 0x10 && c == 0x04) { // DLE EOT n: status query, answered with one byte
            if (left < 3) {
                return 0;
            }
            reply(connection, d[i + 2] >= 1 && d[i + 2] <= 4 ? status[d[i + 2] - 1] : 0x12);
            return 3;
        }
        if (b == 0x1B && c == 0x40) {
            printed.append("<ESC @>");
            return 2;
        }
        if (b == 0x1B && (c == 'a' || c == '3' || c == 'd')) {
            return left < 3 ? 0 : tag(3, "<ESC " + (char) c + " " + (d[i + 2] & 0xFF) + ">");
        }
        if (b == 0x1D && (c == '!' || c == 'H' || c == 'h' || c == 'w')) {
            return left < 3 ? 0 : tag(3, "<GS " + (char) c + " " + (d[i + 2] & 0xFF) + ">");
        }
        if (b == 0x1D && c == 'L') {
            return left < 4 ? 0 : tag(4, "<GS L " + ((d[i + 2] & 0xFF) | (d[i + 3] & 0xFF) << 8) + ">");
        }
        if (b == 0x1D && c == 'V') {
            if (left < 3) {
                return 0;
            }
            int m = d[i + 2] & 0xFF;
            if (m == 65 || m == 66) {
                return left < 4 ? 0 : tag(4, "<GS V " + m + " " + (d[i + 3] & 0xFF) + ">\n");
            }
            return tag(3, "<GS V " + m + ">\n");
        }
        if (b == 0x1D && c == 'r') { // GS r n: answered once what came before is printed
            if (left < 3) {
                return 0;
            }
            reply(connection, 0x00);
            return 3;
        }
        if (b == 0x1D && c == 'k') { // GS k m n data: barcode
            if (left < 4 || left < 4 + (d[i + 3] & 0xFF)) {
                return 0;
            }
            int n = d[i + 3] & 0xFF;
            return tag(4 + n, "<barcode " + (d[i + 2] & 0xFF) + " " + new String(d, i + 4, n, GBK) + ">\n");
        }
        if (b == 0x1D && c == '(') { // GS ( k pL pH cn fn ...: QR code
            if (left < 5) {
                return 0;
            }
            int p = (d[i + 3] & 0xFF) | (d[i + 4] & 0xFF) << 8;
            if (left < 5 + p) {
                return 0;
            }
            int fn = p >= 2 ? d[i + 6] & 0xFF : 0;
            return tag(5 + p, fn == 0x50 ? "<qrcode " + new String(d, i + 8, p - 3, GBK) + ">"
                    : fn == 0x51 ? "<qrcode print>\n" : "");
        }
        if (b == 0x1D && c == 'v') { // GS v 0 m xL xH yL yH data: raster image
            if (left < 8) {
                return 0;
            }
            int x = (d[i + 4] & 0xFF) | (d[i + 5] & 0xFF) << 8;
            int y = (d[i + 6] & 0xFF) | (d[i + 7] & 0xFF) << 8;
            return left < 8 + x * y ? 0 : tag(8 + x * y, "<raster " + x * 8 + "x" + y + ">\n");
        }
        return tag(1, String.format("<%02X>", b));
    }

    private int tag(int len, String tag) {
        printed.append(tag);
        return len;
    }

    private static void reply(UsbDeviceConnection connection, int b) {
        try {
            shadowOf(connection).writeIncomingData(new byte[]{(byte) b});
        } catch (IllegalStateException e) {
            // the app reads no replies on this connection
        }
    }

}

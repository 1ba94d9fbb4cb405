/*
 * Adapts a USB printer-class device to the gprinter PortManager contract. init checks or requests
 * permission, and openAsPort opens the device and installs this instance as the shared static
 * mPort, closing any earlier one. openPort claims the printer interface, picks the bulk OUT and IN
 * endpoints and wraps them in UsbOut and UsbIn streams. writeDataImmediately, readData and
 * getPrinterStatus all go through those streams. closePort releases everything and clears mPort
 * only if it points here, while the TSC, model, power and UUID calls throw
 * UnsupportedOperationException.
 */
package com.selvelio.cclselfpos.device.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.io.PortManager;
import com.gprinter.utils.Command;
import com.gprinter.utils.PDFUtils;
import com.gprinter.utils.PrinterState;
import com.gprinter.utils.SDKUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

/**
 * USB打印机端口: an ESC/POS receipt printer (USB printer class) opened through Android's USB host
 * API, used by JiaboPrintUtil as the gprinter port mPort.
 */
public class UPrintUtil extends PortManager {
    private static final String TAG = "UPrintUtil";
    /**
     * Action of the permission broadcast; the intent is given this app's package through
     * setPackage, so it is delivered to this app.
     */
    private static final String ACTION_USB_PERMISSION = "com.selvelio.cclselfpos.UPRINT_USB_PERMISSION";
    /**
     * Piece size handed to SDKUtils.getListByteArray for bulk OUT writes.
     */
    private static final int CHUNK = 16384;
    /**
     * Milliseconds one bulk OUT piece may take before the write counts as failed.
     */
    private static final int WRITE_TIMEOUT = 5000;
    /**
     * Milliseconds a read waits for the printer before giving up.
     */
    private static final int READ_TIMEOUT = 2000;

    /** The open printer port, null until a printer is open. */
    public static PortManager mPort;

    private UsbManager usbManager;
    private UsbDevice usbDevice;
    /**
     * Non-null only while the port is open; the streams copy it to a local before use, so a
     * closePort between the null check and the transfer cannot cause a NullPointerException.
     */
    private UsbDeviceConnection connection;
    private UsbInterface printerInterface;
    private UsbEndpoint endpointOut;
    private UsbEndpoint endpointIn;
    /**
     * Exists only on API 26 and up, and only when the printer has an IN endpoint; while it is
     * null, reads fall back to a plain bulkTransfer.
     */
    private UsbRequest inRequest;
    /**
     * Only stored and returned; getPrinterStatus decides on the Command passed to it, not on this
     * field.
     */
    private Command command = Command.ESC;

    /**
     * Names (UsbDevice.getDeviceName) of the attached devices that have a printer interface.
     */
    public static List<String> getUsbDeviceList(Context context) {
        // An empty list, never null, when the USB service is missing or no device qualifies.
        List<String> names = new ArrayList<>();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return names;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (findPrinterInterface(device) != null) {
                names.add(device.getDeviceName());
            }
        }
        return names;
    }

    public static UsbDevice getUsbDeviceFromName(Context context, String name) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The name is a key of getDeviceList, so it must match getDeviceName exactly; a device
        // that has been detached gives null.
        return manager == null ? null : manager.getDeviceList().get(name);
    }

    /**
     * A strict match: unlike the version in UsbPrintManager, it has no fallback to a non-printer
     * interface that merely has a bulk OUT endpoint.
     */
    private static UsbInterface findPrinterInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER && findEndpoint(intf, UsbConstants.USB_DIR_OUT) != null) {
                return intf;
            }
        }
        return null;
    }

    /**
     * Returns the first bulk endpoint in the given direction and skips interrupt and control
     * endpoints; null when there is none.
     */
    private static UsbEndpoint findEndpoint(UsbInterface intf, int direction) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                return ep;
            }
        }
        return null;
    }

    /**
     * Opens the printer and makes it mPort. Without USB permission it asks for it and opens the
     * printer once the user allows; false until then.
     */
    public boolean init(final Context context, UsbDevice device) {
        // Both fields are set before the checks because openPort may run later from the receiver
        // and must find this device.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        usbDevice = device;
        if (usbManager == null || device == null) {
            return false;
        }
        // Permission is already granted, so the port is opened now and its result is returned
        // directly.
        if (usbManager.hasPermission(device)) {
            return openAsPort();
        }
        // The application context is used so the receiver outlives the calling Activity.
        final Context app = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Unregisters on the first broadcast, so each receiver handles one answer.
                app.unregisterReceiver(this);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // The open result is dropped here; the caller can only see it later through
                    // mPort.
                    openAsPort();
                } else {
                    Log.e(TAG, "USB打印机权限被拒绝");
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // From API 33 the receiver is registered as not exported, so it takes this action only
        // from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(app.getPackageName());
        // From API 31 a mutability flag is required, and the system adds EXTRA_PERMISSION_GRANTED
        // to the intent, so it must be mutable.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        usbManager.requestPermission(device, PendingIntent.getBroadcast(app, 0, intent, flags));
        // False here means not open yet rather than failed; the open happens asynchronously once
        // the user answers.
        return false;
    }

    private synchronized boolean openAsPort() {
        // Opens first, so a failed open leaves the old mPort in place.
        if (!openPort()) {
            return false;
        }
        // The previous port's closePort sets mPort to null because mPort still points at it; this
        // instance then takes over.
        if (mPort != null && mPort != this) {
            mPort.closePort();
        }
        mPort = this;
        return true;
    }

    @Override
    public synchronized boolean openPort() {
        // On a reopen, the earlier request and connection are torn down first so the interface can
        // be claimed again.
        if (connection != null) {
            if (inRequest != null) {
                inRequest.close();
                inRequest = null;
            }
            connection.releaseInterface(printerInterface);
            connection.close();
            connection = null;
        }
        // The interface and endpoints are looked up again on each open because init may have set a
        // different usbDevice.
        printerInterface = findPrinterInterface(usbDevice);
        if (printerInterface == null) {
            Log.e(TAG, "不是USB打印机: " + usbDevice.getDeviceName());
            return false;
        }
        endpointOut = findEndpoint(printerInterface, UsbConstants.USB_DIR_OUT);
        // The IN endpoint is optional; without it the port can still write, but readData and
        // getPrinterStatus throw.
        endpointIn = findEndpoint(printerInterface, UsbConstants.USB_DIR_IN);
        connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            return false;
        }
        // Passing true lets the claim detach a kernel driver that holds the interface; on failure
        // the connection is closed so nothing stays open.
        if (!connection.claimInterface(printerInterface, true)) {
            connection.close();
            connection = null;
            return false;
        }
        // A queued read request is set up only from API 26; if initialize fails, reads use
        // bulkTransfer instead.
        if (endpointIn != null && Build.VERSION.SDK_INT >= 26) {
            inRequest = new UsbRequest();
            if (!inRequest.initialize(connection, endpointIn)) {
                inRequest = null;
            }
        }
        // New stream objects are made on each open; they read the connection field at call time.
        outputStream = new UsbOut();
        inputStream = new UsbIn();
        return true;
    }

    @Override
    public synchronized boolean closePort() {
        // The request is closed before the connection it was initialized on.
        if (inRequest != null) {
            inRequest.close();
            inRequest = null;
        }
        if (connection != null) {
            connection.releaseInterface(printerInterface);
            connection.close();
            connection = null;
        }
        // With the streams null, writeDataImmediately returns false and readData throws until the
        // port is reopened.
        inputStream = null;
        outputStream = null;
        if (mPort == this) {
            mPort = null;
        }
        // Returns true even when nothing was open.
        return true;
    }

    /** Bulk OUT in chunks; a failed transfer is an IOException. */
    private class UsbOut extends OutputStream {
        @Override
        public void write(int b) throws IOException {
            // A single byte goes through the array path as one bulk transfer.
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            UsbDeviceConnection conn = connection;
            if (conn == null) {
                throw new IOException("USB打印机未连接");
            }
            // copyOfRange takes just the bytes from off to off + len before they are split into
            // CHUNK-sized pieces.
            for (byte[] chunk : SDKUtils.getListByteArray(Arrays.copyOfRange(b, off, off + len), CHUNK)) {
                // A short write counts as a failure too, not only a negative result, and the first
                // failing piece stops the rest.
                if (conn.bulkTransfer(endpointOut, chunk, chunk.length, WRITE_TIMEOUT) != chunk.length) {
                    throw new IOException("USB打印机写入失败");
                }
            }
        }
    }

    /** Bulk IN; a read that times out returns 0 bytes. */
    private class UsbIn extends InputStream {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // A timeout makes the array read return 0, which this method turns into -1.
            return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            UsbDeviceConnection conn = connection;
            if (conn == null || endpointIn == null) {
                throw new IOException("USB打印机不能读取");
            }
            // Fallback path: reads into a temporary buffer and copies only the bytes that arrived.
            if (inRequest == null) {
                byte[] buf = new byte[len];
                int n = conn.bulkTransfer(endpointIn, buf, len, READ_TIMEOUT);
                if (n > 0) {
                    System.arraycopy(buf, 0, b, off, n);
                }
                // A negative bulkTransfer result becomes 0, the same as a timeout.
                return Math.max(n, 0);
            }
            ByteBuffer buf = ByteBuffer.allocate(len);
            if (!inRequest.queue(buf, len)) {
                throw new IOException("USB打印机读取失败");
            }
            try {
                // On timeout the queued request is cancelled so it does not complete into a later
                // wait.
                conn.requestWait(READ_TIMEOUT);
            } catch (TimeoutException e) {
                inRequest.cancel();
                return 0;
            }
            // After completion the buffer position is the byte count. For example, when 1 byte
            // arrives the position is 1, flip sets the limit to 1, and get copies that byte to
            // b[off].
            int n = buf.position();
            buf.flip();
            buf.get(b, off, n);
            return n;
        }
    }

    @Override
    public boolean writeDataImmediately(Vector<Byte> data) throws IOException {
        // Converted to an array and sent through the same path.
        return writeDataImmediately(SDKUtils.convertVectorByteToBytes(data));
    }

    @Override
    public synchronized boolean writeDataImmediately(byte[] data) throws IOException {
        // Null or empty data, or a closed port, returns false without touching the device; a
        // transfer failure throws instead.
        if (outputStream == null || data == null || data.length == 0) {
            return false;
        }
        outputStream.write(data, 0, data.length);
        return true;
    }

    @Override
    public synchronized int readData(byte[] buffer) throws IOException {
        if (inputStream == null) {
            throw new IOException("USB打印机未连接");
        }
        // Reads into the buffer from index 0 up to its length and returns 0 on a timeout.
        return inputStream.read(buffer, 0, buffer.length);
    }

    @Override
    public boolean writePDFToEsc(File file, int width) throws Exception {
        // Null pages give false; otherwise each page is converted to ESC/POS and written in order,
        // and the first page that fails to send stops the rest.
        Bitmap[] pages = PDFUtils.PDFToBitmap(file, width);
        if (pages == null) {
            return false;
        }
        for (Bitmap page : pages) {
            if (!writeDataImmediately(PDFUtils.drawEscPDF(page))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean writePDFToTsc(File file, int printWidth, int gap, boolean cut, boolean dpi200, boolean compression, int cutHeight) {
        throw new UnsupportedOperationException("USB receipt printer: ESC/POS only");
    }

    @Override
    public boolean writeBitmapToTsc(Bitmap bitmap, int printWidth, boolean cut, boolean dpi200, boolean compression, int cutHeight) {
        throw new UnsupportedOperationException("USB receipt printer: ESC/POS only");
    }

    /**
     * ESC/POS DLE EOT 2 (offline status), one reply byte decoded by PrinterState; -1 when the
     * printer does not answer or the command set is not ESC.
     */
    @Override
    public synchronized int getPrinterStatus(Command cmd) throws IOException {
        // Only ESC is handled, and any other command set gets -1 without touching the device.
        if (cmd != Command.ESC) {
            return -1;
        }
        if (inputStream == null || endpointIn == null) {
            throw new IOException("USB打印机不能读取状态");
        }
        // The write's return value is ignored, but a transfer failure still surfaces as an
        // IOException.
        writeDataImmediately(new byte[]{0x10, 0x04, 0x02});
        byte[] reply = new byte[1];
        // Exactly one byte is expected within READ_TIMEOUT; a read that returns 0 on timeout gives
        // -1.
        if (inputStream.read(reply, 0, 1) != 1) {
            return -1;
        }
        // Decoding the status byte is left to PrinterState.
        return PrinterState.resolveData(reply, cmd);
    }

    @Override
    public String getPrinterModel(Command cmd) {
        throw new UnsupportedOperationException("USB receipt printer: no model query");
    }

    @Override
    public int getPower() {
        throw new UnsupportedOperationException("USB receipt printer: no battery");
    }

    @Override
    public byte[] getUuid() {
        throw new UnsupportedOperationException("USB receipt printer: no UUID query");
    }

    @Override
    public void setCommand(Command command) {
        // Only stored; writes send their bytes unchanged whatever the command set is.
        this.command = command;
    }

    @Override
    public Command getCommand() {
        return command;
    }

    /** A USB printer is found through UsbManager, not through connection settings. */
    @Override
    public PrinterDevices getPrinterDevices() {
        // Always null.
        return null;
    }
}

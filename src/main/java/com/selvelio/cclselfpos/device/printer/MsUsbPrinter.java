package com.selvelio.cclselfpos.device.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.selvelio.utilcode.util.LogUtils;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * ESC/POS receipt printer on USB. Every command goes to the printer at once with bulkTransfer;
 * nothing throws, a failed write is only logged.
 */
public class MsUsbPrinter {

    private static final Charset GBK = Charset.forName("GBK");
    // 80 mm paper, 203 dpi
    private static final int MAX_DOTS = 576;
    private static final int CHUNK = 16384;
    private static final int WRITE_TIMEOUT = 5000;
    // for all four replies
    private static final long REPLY_TIMEOUT = 3000;

    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbEndpoint mOut;
    private UsbEndpoint mIn;

    public MsUsbPrinter(UsbDevice device, UsbDeviceConnection connection) {
        mDevice = device;
        mConnection = connection;
    }

    /**
     * Follows the printer UsbPrintManager has open now, so one plugged in (again) after this
     * object was made is used. False when no printer is open.
     */
    private synchronized boolean link() {
        UsbDeviceConnection current = UsbPrintManager.mUsbDriver;
        if (current != mConnection) {
            mDevice = UsbPrintManager.mUsbDevice;
            mConnection = current;
            mOut = null;
        }
        if (mDevice == null || mConnection == null) {
            return false;
        }
        if (mOut == null) {
            UsbInterface intf = UsbPrintManager.findPrinterInterface(mDevice);
            mOut = UsbPrintManager.findEndpoint(intf, UsbConstants.USB_DIR_OUT);
            mIn = UsbPrintManager.findEndpoint(intf, UsbConstants.USB_DIR_IN);
        }
        return mOut != null;
    }

    private boolean write(byte[] data) {
        if (!link()) {
            LogUtils.d("打印机未连接");
            return false;
        }
        for (int off = 0; off < data.length; off += CHUNK) {
            int len = Math.min(CHUNK, data.length - off);
            if (mConnection.bulkTransfer(mOut, data, off, len, WRITE_TIMEOUT) < 0) {
                LogUtils.d("打印机写入失败");
                return false;
            }
        }
        return true;
    }

    /**
     * 0 ready, 1 not connected, 3 cover open, 4 cutter error, 5 overheat or unrecoverable error,
     * 7 paper out, 8 paper near end, -1 no reply. Sends DLE EOT 1..4 together and takes the four
     * one-byte replies in order. A printer with no IN endpoint cannot answer and counts as ready.
     */
    public int getStatus() {
        if (!link()) {
            return 1;
        }
        if (mIn == null) {
            return 0;
        }
        UsbPrintManager.mReplies.clear();
        if (!write(new byte[]{0x10, 0x04, 0x01, 0x10, 0x04, 0x02, 0x10, 0x04, 0x03, 0x10, 0x04, 0x04})) {
            return -1;
        }
        int[] reply = new int[5];
        long end = System.currentTimeMillis() + REPLY_TIMEOUT;
        try {
            for (int n = 1; n <= 4; n++) {
                Byte b = UsbPrintManager.mReplies.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (b == null) {
                    LogUtils.d("打印机无状态应答 DLE EOT " + n);
                    return -1;
                }
                reply[n] = b & 0xFF;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        if ((reply[2] & 0x04) != 0) {
            return 3;
        }
        if ((reply[2] & 0x20) != 0 || (reply[4] & 0x60) != 0) {
            return 7;
        }
        if ((reply[3] & 0x08) != 0) {
            return 4;
        }
        if ((reply[3] & 0x60) != 0) {
            return 5;
        }
        if ((reply[4] & 0x0C) != 0) {
            return 8;
        }
        // offline for no reason given above
        if ((reply[1] & 0x08) != 0) {
            return -1;
        }
        return 0;
    }

    // ESC @
    public void setClean() {
        write(new byte[]{0x1B, 0x40});
    }

    /** One line of text, GBK, ended by LF. */
    public void printString(String text) {
        write(((text == null ? "" : text) + "\n").getBytes(GBK));
    }

    /** QR code, model 2, error level M: GS ( k store, then print. */
    public void printQrcode(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        byte[] data = text.getBytes(GBK);
        int len = data.length + 3;
        byte[] cmd = new byte[41 + data.length];
        int i = put(cmd, 0, 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00); // model 2
        i = put(cmd, i, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x06); // module 6 dots
        i = put(cmd, i, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31); // level M
        i = put(cmd, i, 0x1D, 0x28, 0x6B, len & 0xFF, (len >> 8) & 0xFF, 0x31, 0x50, 0x30);
        System.arraycopy(data, 0, cmd, i, data.length);
        put(cmd, i + data.length, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
        write(cmd);
    }

    /** CODE128 (GS k 73, code set B) with the text below it. */
    public void printBarcode(String code) {
        if (code == null || code.isEmpty()) {
            return;
        }
        // '{' starts a code-set switch in GS k 73 data, so it is doubled
        byte[] data = ("{B" + code.replace("{", "{{")).getBytes(Charset.forName("US-ASCII"));
        if (data.length > 255) {
            LogUtils.d("条码过长：" + code);
            return;
        }
        // 11 modules a character plus start, check and stop: 2 dots a module when it fits
        int width = (code.length() + 3) * 11 + 2 <= MAX_DOTS / 2 ? 2 : 1;
        byte[] head = {0x1D, 0x48, 0x02, 0x1D, 0x68, 0x50, 0x1D, 0x77, (byte) width, 0x1D, 0x6B, 0x49, (byte) data.length};
        byte[] cmd = new byte[head.length + data.length];
        System.arraycopy(head, 0, cmd, 0, head.length);
        System.arraycopy(data, 0, cmd, head.length, data.length);
        write(cmd);
    }

    /** Raster image (GS v 0), scaled down to 576 dots, dark pixels black. */
    public void printImg(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bitmap.getWidth() > MAX_DOTS) {
            int height = Math.max(1, bitmap.getHeight() * MAX_DOTS / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, MAX_DOTS, height, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] cmd = new byte[8 + rowBytes * height];
        put(cmd, 0, 0x1D, 0x76, 0x30, 0x00, rowBytes & 0xFF, (rowBytes >> 8) & 0xFF, height & 0xFF, (height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                // transparent counts as paper
                if (Color.alpha(c) >= 128 && lum < 128) {
                    cmd[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        write(cmd);
    }

    /** The image file at that path (the text after %bmp). */
    public void printImg(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path.trim());
        if (bitmap == null) {
            LogUtils.d("图片无法读取：" + path);
            return;
        }
        printImg(bitmap);
    }

    // ESC 3 n
    public void setLinespace(int dots) {
        write(new byte[]{0x1B, 0x33, (byte) Math.max(0, Math.min(255, dots))});
    }

    /** 0 left, 1 centre, 2 right (ESC a n). */
    public void setAlignMode(int mode) {
        write(new byte[]{0x1B, 0x61, (byte) mode});
    }

    // GS L nL nH, in dots
    public void setLeftMargin(int dots) {
        write(new byte[]{0x1D, 0x4C, (byte) (dots & 0xFF), (byte) ((dots >> 8) & 0xFF)});
    }

    // ESC d n: print and feed n lines
    public void setFeedLine(int lines) {
        write(new byte[]{0x1B, 0x64, (byte) Math.max(0, Math.min(255, lines))});
    }

    /** Feed to the cutter and cut (GS V 66/65 0): 1 partial, 0 full. */
    public void setFeedCut(int partial) {
        write(new byte[]{0x1D, 0x56, (byte) (partial == 1 ? 66 : 65), 0x00});
    }

    /** Cut where the paper is (GS V 1/0): 1 partial, 0 full. */
    public void setCutPaper(int partial) {
        write(new byte[]{0x1D, 0x56, (byte) (partial == 1 ? 1 : 0)});
    }

    /** Width and height multipliers, 0 = normal (GS ! n). */
    public void setFontSize(int width, int height) {
        write(new byte[]{0x1D, 0x21, (byte) (((width & 7) << 4) | (height & 7))});
    }

    /**
     * Waits until the printer has worked through what was sent: GS r 1 is answered only after the
     * data before it is printed.
     */
    public void printFinish() {
        if (!link() || mIn == null) {
            return;
        }
        UsbPrintManager.mReplies.clear();
        if (!write(new byte[]{0x1D, 0x72, 0x01})) {
            return;
        }
        try {
            if (UsbPrintManager.mReplies.poll(10, TimeUnit.SECONDS) == null) {
                LogUtils.d("打印机未应答打印结束");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int put(byte[] buf, int at, int... values) {
        for (int v : values) {
            buf[at++] = (byte) v;
        }
        return at;
    }
}

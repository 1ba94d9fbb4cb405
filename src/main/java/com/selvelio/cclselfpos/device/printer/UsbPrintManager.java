package com.selvelio.cclselfpos.device.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import com.selvelio.utilcode.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Finds the USB receipt printer, gets the permission for it and keeps it open for MsUsbPrinter.
 */
public class UsbPrintManager {

    private static final String ACTION_USB_PERMISSION = "com.selvelio.cclselfpos.USB_PERMISSION";

    /** The open printer, or null. */
    public static volatile UsbDevice mUsbDevice;
    /** Its open connection with the printer interface claimed, or null. */
    public static volatile UsbDeviceConnection mUsbDriver;

    /** Bytes the printer sent back (status replies), read by a thread while it is open. */
    static final LinkedBlockingQueue<Byte> mReplies = new LinkedBlockingQueue<>();

    private static UsbPrintManager instance;

    private Context mContext;
    private boolean mRegistered;
    // a permission prompt is open; no second one until it is answered
    private boolean mPermissionAsked;
    private UsbInterface mInterface;
    private Thread mReader;

    public static UsbPrintManager getInstance() {
        if (instance == null) {
            synchronized (UsbPrintManager.class) {
                if (instance == null) {
                    instance = new UsbPrintManager();
                }
            }
        }
        return instance;
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (UsbPrintManager.this) {
                    mPermissionAsked = false;
                }
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    checkUsbDeviceTWO();
                } else {
                    LogUtils.d("USB打印机权限被拒绝");
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                checkUsbDeviceTWO();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (UsbPrintManager.this) {
                    mPermissionAsked = false;
                }
                UsbDevice open = mUsbDevice;
                if (device != null && open != null && device.getDeviceName().equals(open.getDeviceName())) {
                    LogUtils.d("USB打印机已拔出");
                    closePrinter();
                }
            }
        }
    };

    /**
     * Called by the Application and again by MainActivity: the receiver is registered once, on the
     * application context.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext();
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mUsbReceiver, filter);
            }
            mRegistered = true;
        }
        checkUsbDeviceTWO();
    }

    /**
     * Opens the printer if one is attached and allowed. True when a printer is open.
     */
    public synchronized boolean checkUsbDeviceTWO() {
        if (mContext == null) {
            return false;
        }
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return false;
        }
        UsbDevice open = mUsbDevice;
        if (open != null) {
            // still attached?
            if (usbManager.getDeviceList().containsKey(open.getDeviceName())) {
                return true;
            }
            closePrinter();
        }
        // a device with a printer-class interface first, else any with a bulk OUT endpoint
        UsbDevice printer = null;
        UsbInterface intf = null;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbInterface found = findPrinterInterface(device);
            if (found != null && (printer == null || found.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER)) {
                printer = device;
                intf = found;
                if (found.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    break;
                }
            }
        }
        if (printer == null) {
            LogUtils.d("未找到USB打印机");
            return false;
        }
        if (!usbManager.hasPermission(printer)) {
            requestPermission(usbManager, printer);
            return false;
        }
        UsbDeviceConnection connection = usbManager.openDevice(printer);
        if (connection == null) {
            LogUtils.d("USB打印机打开失败：" + printer.getDeviceName());
            return false;
        }
        if (!connection.claimInterface(intf, true)) {
            LogUtils.d("USB打印机接口占用失败：" + printer.getDeviceName());
            connection.close();
            return false;
        }
        mInterface = intf;
        UsbEndpoint in = findEndpoint(intf, UsbConstants.USB_DIR_IN);
        if (in != null) {
            startReader(connection, in);
        }
        mUsbDevice = printer;
        mUsbDriver = connection;
        LogUtils.d("USB打印机已连接：" + printer.getDeviceName() + " " + printer.getVendorId() + ":" + printer.getProductId());
        return true;
    }

    private void requestPermission(UsbManager usbManager, UsbDevice device) {
        if (mPermissionAsked) {
            return;
        }
        // The system adds the device and the answer to the intent, so it must be mutable (API 31+).
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        try {
            usbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
            mPermissionAsked = true;
            LogUtils.d("申请USB打印机权限：" + device.getDeviceName());
        } catch (Exception e) {
            LogUtils.e("申请USB打印机权限失败：" + e.getMessage());
        }
    }

    /**
     * Reads the printer's replies one byte at a time into mReplies until the connection closes.
     * The request is set up here, before the thread starts, so replies can come at once.
     */
    private void startReader(final UsbDeviceConnection connection, UsbEndpoint in) {
        final UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, in)) {
            LogUtils.d("USB打印机状态通道初始化失败");
            return;
        }
        mReplies.clear();
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buffer = ByteBuffer.allocate(1);
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        buffer.clear();
                        boolean queued = Build.VERSION.SDK_INT >= 26 ? request.queue(buffer) : request.queue(buffer, 1);
                        if (!queued) {
                            Thread.sleep(200);
                            continue;
                        }
                        if (connection.requestWait() != request) {
                            break;
                        }
                        if (buffer.position() > 0) {
                            mReplies.offer(buffer.get(0));
                        }
                    }
                } catch (Exception e) {
                    // interrupted or closed: the printer is gone
                } finally {
                    request.close();
                }
            }
        }, "usb-printer-status");
        mReader.setDaemon(true);
        mReader.start();
    }

    private synchronized void closePrinter() {
        UsbDeviceConnection connection = mUsbDriver;
        mUsbDevice = null;
        mUsbDriver = null;
        if (mReader != null) {
            mReader.interrupt();
            mReader = null;
        }
        if (connection != null) {
            if (mInterface != null) {
                connection.releaseInterface(mInterface);
            }
            connection.close();
        }
        mInterface = null;
        mPermissionAsked = false;
    }

    public synchronized void onDestory() {
        if (mRegistered && mContext != null) {
            try {
                mContext.unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                LogUtils.e(e.getMessage());
            }
            mRegistered = false;
        }
        closePrinter();
    }

    /**
     * The printer interface of a device: the first with class USB_CLASS_PRINTER and a bulk OUT
     * endpoint, else the first with a bulk OUT endpoint, else null.
     */
    static UsbInterface findPrinterInterface(UsbDevice device) {
        UsbInterface found = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (findEndpoint(intf, UsbConstants.USB_DIR_OUT) == null) {
                continue;
            }
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return intf;
            }
            if (found == null) {
                found = intf;
            }
        }
        return found;
    }

    /**
     * The bulk endpoint of the interface in that direction (USB_DIR_OUT / USB_DIR_IN), or null.
     */
    static UsbEndpoint findEndpoint(UsbInterface intf, int direction) {
        if (intf == null) {
            return null;
        }
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                return ep;
            }
        }
        return null;
    }
}

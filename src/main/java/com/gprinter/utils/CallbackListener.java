package com.gprinter.utils;

import com.gprinter.bean.PrinterDevices;

/**
 * Port events; the ports deliver them on the UI thread.
 */
public interface CallbackListener {
    void onConnecting();

    void onCheckCommand();

    void onSuccess(PrinterDevices printerDevices);

    void onReceive(byte[] data);

    void onFailure();

    void onDisconnect();
}

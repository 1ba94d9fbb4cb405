package com.gprinter;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Records the port callbacks in order; received bytes are kept apart. */
class TestListener implements CallbackListener {
    final List<String> events = new ArrayList<>();
    final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Override
    public void onConnecting() {
        events.add("connecting");
    }

    @Override
    public void onCheckCommand() {
        events.add("check");
    }

    @Override
    public void onSuccess(PrinterDevices printerDevices) {
        events.add("success " + printerDevices.getCommand());
    }

    @Override
    public void onReceive(byte[] data) {
        received.write(data, 0, data.length);
    }

    @Override
    public void onFailure() {
        events.add("failure");
    }

    @Override
    public void onDisconnect() {
        if (!events.contains("disconnect")) {
            events.add("disconnect");
        }
    }
}

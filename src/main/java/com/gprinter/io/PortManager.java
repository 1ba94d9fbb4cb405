/*
 * Abstract contract every port implements: open and close, raw writes of a Vector or an array,
 * reads, rendering a PDF or bitmap into ESC or TSC data, and status, model, power and UUID
 * queries. Subclasses share the two protected streams, which the default getConnectStatus
 * inspects, and getKey answers null unless overridden.
 */
package com.gprinter.io;

import android.graphics.Bitmap;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.Command;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Base of the printer ports (Bluetooth, Ethernet, serial, USB).
 */
public abstract class PortManager {
    /**
     * Left null until a subclass opens the port; the default connection check needs this and
     * outputStream both non-null.
     */
    protected InputStream inputStream;
    protected OutputStream outputStream;

    public abstract boolean openPort();

    public abstract boolean closePort();

    public abstract boolean writeDataImmediately(Vector<Byte> data) throws IOException;

    public abstract boolean writeDataImmediately(byte[] data) throws IOException;

    public abstract int readData(byte[] buffer) throws IOException;

    public abstract boolean writePDFToEsc(File file, int width) throws Exception;

    public abstract boolean writePDFToTsc(File file, int printWidth, int gap, boolean cut, boolean dpi200, boolean compression, int cutHeight) throws Exception;

    public abstract boolean writeBitmapToTsc(Bitmap bitmap, int printWidth, boolean cut, boolean dpi200, boolean compression, int cutHeight) throws Exception;

    public abstract int getPrinterStatus(Command command) throws IOException;

    public abstract String getPrinterModel(Command command) throws IOException;

    public abstract int getPower() throws IOException;

    public abstract byte[] getUuid() throws IOException;

    public abstract void setCommand(Command command);

    public abstract Command getCommand();

    public abstract PrinterDevices getPrinterDevices();

    /**
     * Whether the port's streams are open (ports with their own flag override this).
     */
    public boolean getConnectStatus() {
        // One open stream alone reports false; a subclass that closes the port must null the
        // streams for this to turn false.
        return inputStream != null && outputStream != null;
    }

    /**
     * Identity query; ports that have none answer null.
     */
    public byte[] getKey() throws IOException {
        return null;
    }
}

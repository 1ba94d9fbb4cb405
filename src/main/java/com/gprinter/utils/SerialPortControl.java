/*
 * Opens a tty for reading and writing after stty has set its line, so a failing stty leaves no
 * streams open. Writes go straight to the file; reads go through a wrapper that polls every 10 ms
 * and fails once close() has set the shared closed flag, which releases a waiting reader. The
 * wrapper's close and the class's close are one path, and repeat calls do nothing.
 */
package com.gprinter.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial device opened at a baud rate. The line is set raw (8N1, no echo, no software flow
 * control in the driver, so XON/XOFF bytes reach the reader) with the system's stty tool.
 */
public class SerialPortControl {
    private final FileInputStream fileIn;
    private final FileOutputStream fileOut;
    private final InputStream in;
    /**
     * Volatile so a reader polling on another thread sees close().
     */
    private volatile boolean closed;

    /**
     * @param device   the tty device file
     * @param baudrate line speed
     * @param flags    extra open flags; only 0 (read/write) is supported
     */
    public SerialPortControl(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (flags != 0) {
            throw new IOException("unsupported open flags " + flags);
        }
        // Checked before stty runs, so missing permission surfaces as SecurityException and no
        // child process starts.
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write access to " + device);
        }
        stty(device, baudrate);
        fileIn = new FileInputStream(device);
        fileOut = new FileOutputStream(device);
        in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Only a negative read gives -1; the wrapper waits until at least one byte is
                // there.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Wait for data in small steps, so close() ends a pending read.
                while (fileIn.available() == 0) {
                    if (closed) {
                        throw new IOException("serial port closed");
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new IOException("serial read interrupted");
                    }
                }
                // Capped at available() so the read returns what is buffered: asked for 1024 with
                // 5 waiting, it reads at most 5.
                return fileIn.read(b, off, Math.min(len, fileIn.available()));
            }

            @Override
            public int available() throws IOException {
                return fileIn.available();
            }

            @Override
            public void close() throws IOException {
                SerialPortControl.this.close();
            }
        };
    }

    private static void stty(File device, int baudrate) throws IOException {
        Process p = new ProcessBuilder("stty", "-F", device.getPath(), String.valueOf(baudrate),
                "raw", "-echo", "cs8", "-cstopb", "-parenb", "-crtscts")
                .redirectErrorStream(true).start();
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        try (InputStream out = p.getInputStream()) {
            while ((n = out.read(buf)) > 0) {
                msg.write(buf, 0, n);
            }
        }
        try {
            // A nonzero exit fails the constructor with stty's own message.
            if (p.waitFor() != 0) {
                throw new IOException("stty " + device + " " + baudrate + ": " + msg.toString().trim());
            }
        } catch (InterruptedException e) {
            throw new IOException("stty interrupted");
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return fileOut;
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Set before the streams close, so a waiting read throws at its next 10 ms check.
        closed = true;
        fileIn.close();
        fileOut.close();
    }
}

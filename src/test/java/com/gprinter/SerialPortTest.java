package com.gprinter;

import android.os.Looper;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.io.SerialPort;
import com.gprinter.utils.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The serial port on a pseudo-terminal (stubs/printer/pty_printer.py) standing in for the printer. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {

    static PrinterDevices serial(String path, int baud, TestListener listener) {
        PrinterDevices devices = new PrinterDevices();
        devices.setSerialPortPath(path);
        devices.setBaudRate(baud);
        devices.setCommand(Command.ESC);
        devices.setCallbackListener(listener);
        return devices;
    }

    static void awaitOnReceive(TestListener listener, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (listener.received.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendInChunksWithXonXoffReceiveClose() throws Exception {
        try (StandInProcess printer = StandInProcess.serial()) {
            TestListener listener = new TestListener();
            final SerialPort port = new SerialPort(serial(printer.where(), 9600, listener));
            assertTrue(port.openPort());
            assertEquals(Arrays.asList("connecting", "success ESC"), listener.events);

            byte[] job = new byte[150];
            for (int i = 0; i < job.length; i++) {
                job[i] = (byte) ('A' + i % 26);
            }
            assertTrue(port.writeDataImmediately(job));
            assertArrayEquals(job, printer.awaitReceived(job.length));

            // XOFF holds the sending back until XON.
            printer.send((byte) 0x13);
            awaitOnReceive(listener, 1);
            assertArrayEquals(new byte[]{0x13}, listener.received.toByteArray());
            final AtomicBoolean sent = new AtomicBoolean();
            Thread writer = new Thread(() -> {
                try {
                    sent.set(port.writeDataImmediately(new byte[]{1, 2, 3}));
                } catch (Exception ignored) {
                }
            });
            writer.start();
            Thread.sleep(1500);
            assertEquals("nothing goes out while XOFF holds", job.length, printer.awaitReceived(0).length);
            printer.send((byte) 0x11);
            writer.join(5000);
            assertTrue(sent.get());
            byte[] all = printer.awaitReceived(job.length + 3);
            assertArrayEquals(new byte[]{1, 2, 3}, Arrays.copyOfRange(all, job.length, all.length));

            assertTrue(port.closePort());
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(listener.events.contains("disconnect"));
        }
    }

    @Test
    public void missingDeviceOrBadBaudRateDoNotOpen() throws Exception {
        TestListener noDevice = new TestListener();
        assertFalse(new SerialPort(serial("/dev/no-such-tty", 9600, noDevice)).openPort());
        assertEquals(Arrays.asList("connecting"), noDevice.events);

        try (StandInProcess printer = StandInProcess.serial()) {
            TestListener badBaud = new TestListener();
            assertFalse(new SerialPort(serial(printer.where(), 12345, badBaud)).openPort());
            assertEquals(Arrays.asList("connecting", "failure"), badBaud.events);

            // With no command set given, a printer that answers none of the queries does not open.
            TestListener unknown = new TestListener();
            PrinterDevices devices = serial(printer.where(), 9600, unknown);
            devices.setCommand(null);
            assertFalse(EthernetPortTest.openAdvancingClock(new SerialPort(devices)));
            assertEquals(Arrays.asList("connecting", "check", "failure"), unknown.events);
        }
    }
}

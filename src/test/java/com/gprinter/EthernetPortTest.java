/*
 * Exercises EthernetPort over loopback against the StandInProcess printer: opening, sending a job,
 * receiving bytes through the listener, closing, the reader thread ending when the peer closes,
 * and failed opens. Listener callbacks are posted to the main looper, which Robolectric only runs
 * when idled, so the tests idle it before they check events or received bytes. openAdvancingClock
 * is needed when opening waits on the Robolectric clock, because that clock advances only on
 * demand.
 */
package com.gprinter;

import android.graphics.Bitmap;
import android.os.Looper;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.command.EscCommand;
import com.gprinter.io.EthernetPort;
import com.gprinter.io.PortManager;
import com.gprinter.io.SerialPort;
import com.gprinter.utils.Command;
import com.gprinter.utils.SDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Ethernet port against the stand-in network printer of stubs/printer. */
@RunWith(RobolectricTestRunner.class)
public class EthernetPortTest {

    /**
     * With ESC set, the first test's open records no "check" event; the second test sets the
     * command to null and sees one.
     */
    static PrinterDevices network(int port, TestListener listener) {
        PrinterDevices devices = new PrinterDevices();
        devices.setIp("127.0.0.1");
        devices.setPort(port);
        devices.setCommand(Command.ESC);
        devices.setCallbackListener(listener);
        return devices;
    }

    /** Opens on another thread while the clock runs on, as the command-set queries wait on it. */
    static boolean openAdvancingClock(PortManager port) throws Exception {
        // openPort runs on its own thread so this thread can advance the clock one second every 50
        // ms of real time until the open finishes.
        FutureTask<Boolean> open = new FutureTask<>(port::openPort);
        new Thread(open).start();
        while (!open.isDone()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // This idle delivers the listener events posted during the open before the caller asserts
        // on them.
        shadowOf(Looper.getMainLooper()).idle();
        return open.get();
    }

    @Test
    public void connectSendReceiveClose() throws Exception {
        try (StandInProcess printer = StandInProcess.network()) {
            TestListener listener = new TestListener();
            EthernetPort port = new EthernetPort(network(Integer.parseInt(printer.where()), listener));
            assertTrue(port.openPort());
            assertTrue(port.getConnectStatus());

            EscCommand esc = new EscCommand();
            esc.addInitializePrinter();
            esc.addText("Hello");
            esc.addPrintAndLineFeed();
            esc.addCutPaper();
            Vector<Byte> job = esc.getCommand();
            byte[] sent = SDKUtils.convertVectorByteToBytes(job);
            // The bytes are copied first because writeDataImmediately empties the Vector it is
            // given.
            assertTrue(port.writeDataImmediately(job));
            assertTrue("the port clears the Vector it sent", job.isEmpty());
            assertTrue(port.writeDataImmediately(new byte[]{0x0A}));
            // The test waits for the job plus the single line-feed byte sent after it.
            byte[] got = printer.awaitReceived(sent.length + 1);
            assertArrayEquals(sent, Arrays.copyOf(got, sent.length));
            assertEquals(0x0A, got[sent.length]);

            // The printer answers: the reader thread hands it to onReceive on the UI thread.
            printer.send((byte) 0x12, (byte) 0x34);
            // This polls for up to 5 s, idling the main looper each time, since onReceive arrives
            // only through posted callbacks.
            long end = System.currentTimeMillis() + 5000;
            while (listener.received.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertArrayEquals(new byte[]{0x12, 0x34}, listener.received.toByteArray());

            assertTrue(port.closePort());
            assertFalse(port.getConnectStatus());
            // The sleep and idle let the posted "disconnect" event reach the listener before the
            // event list is checked.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("connecting", "success ESC", "disconnect"), listener.events);
            assertFalse("closed port sends nothing", port.writeDataImmediately(new byte[]{1}));
        }

        // The printer closing its end stops the reader.
        StandInProcess printer = StandInProcess.network();
        EthernetPort port = new EthernetPort(network(Integer.parseInt(printer.where()), new TestListener()));
        assertTrue(port.openPort());
        // Reflection reads the private ioReader field, so renaming that field breaks this test.
        Field reader = EthernetPort.class.getDeclaredField("ioReader");
        reader.setAccessible(true);
        Thread ioReader = (Thread) reader.get(port);
        printer.close();
        // Joining with a timeout and then checking isAlive proves the reader ended on its own
        // after the printer closed.
        ioReader.join(5000);
        assertFalse(ioReader.isAlive());
        port.closePort();
    }

    @Test
    public void noPrinterOrNoCommandSetAnsweringFails() throws Exception {
        int free;
        // Binding port 0 gets a free port from the OS; the socket closes at once, so nothing
        // listens there and the connect fails.
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        TestListener listener = new TestListener();
        EthernetPort port = new EthernetPort(network(free, listener));
        assertFalse(port.openPort());
        assertEquals(Arrays.asList("connecting", "failure"), listener.events);

        // With no command set given, a printer that answers none of the queries does not open.
        try (StandInProcess printer = StandInProcess.network()) {
            TestListener unknown = new TestListener();
            PrinterDevices devices = network(Integer.parseInt(printer.where()), unknown);
            // With no command set, opening first queries the printer (the "check" event), and
            // these queries wait on the clock.
            devices.setCommand(null);
            assertFalse(openAdvancingClock(new EthernetPort(devices)));
            assertEquals(Arrays.asList("connecting", "check", "failure"), unknown.events);
        }
    }

    @Test
    public void tscCutHeightZeroIsOnePiece() {
        // A cut height of 0 must give a single piece, for both the Ethernet and the serial port.
        Bitmap bmp = Bitmap.createBitmap(8, 30, Bitmap.Config.ARGB_8888);
        assertEquals(1, EthernetPort.ImageCrop(bmp, 0).size());
        assertEquals(1, SerialPort.ImageCrop(bmp, 0).size());
    }
}

/*
 * Checks DailyRollingFileAppender and the UDP appenders with events built by hand, so their
 * timestamps can be set. The file test writes into a temp directory, sorted into one folder per
 * yyyyMMdd day of each event, and checks rolling by size. The UDP test sends to receivers bound on
 * loopback ports. It checks both the default line format of UDPAppender and the fan-out of
 * UDPMulticastAppender to several host:port targets.
 */
package com.lornelix.commons.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The daily rolling file appender and the UDP appenders, to receivers on this machine. */
public class AppendersTest {

    static final Logger LOG = Logger.getLogger(AppendersTest.class);

    /**
     * The event time is given by the caller, so a test can place events on any day.
     */
    static LoggingEvent event(long time, String msg) {
        return new LoggingEvent(Logger.class.getName(), LOG, time, Level.INFO, msg, null);
    }

    /**
     * This blocks until a datagram arrives or the socket timeout ends the call. A datagram over
     * 2048 bytes would be cut short.
     */
    static String receive(DatagramSocket s) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        s.receive(p);
        return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    public void dailyFolderAndRollingBySize() throws Exception {
        File logs = Files.createTempDirectory("commons-logs").toFile();
        DailyRollingFileAppender app = new DailyRollingFileAppender();
        app.setLogsDir(logs.getPath());
        app.setFileName("app");
        app.setMaxFileSize("1KB");
        app.setTimePattern("MS");
        app.setLayout(new PatternLayout("%m%n"));
        app.activateOptions();
        // With the "%m%n" layout, each event writes 599 characters plus a newline, 600 bytes, as
        // the sizes below assume.
        char[] big = new char[599];
        Arrays.fill(big, 'x');
        long now = System.currentTimeMillis();
        // Two events make 1200 bytes, above 1 KiB (1024 bytes). The rolled file then holds 1200
        // bytes, and the new app.log holds the third event's 600.
        for (int i = 0; i < 3; i++) { // the third event finds the file over 1 KiB and rolls it first
            app.doAppend(event(now, new String(big)));
        }
        // The folder follows the event's own time, not the clock, so this event goes to the
        // 20200101 folder.
        app.doAppend(event(new SimpleDateFormat("yyyyMMdd").parse("20200101").getTime(), "old day"));
        app.close();

        File today = new File(logs, new SimpleDateFormat("yyyyMMdd").format(new Date(now)));
        String[] names = today.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        // Sorted by name, the rolled file comes before app.log. Its name is app, 13 digits, then
        // .log.
        assertTrue(names[0], names[0].matches("app\\.\\d{13}\\.log"));
        assertEquals(1200, new File(today, names[0]).length());
        assertEquals("app.log", names[1]);
        assertEquals(600, new File(today, "app.log").length());
        assertEquals("old day\n", Files.readString(new File(logs, "20200101/app.log").toPath()));
        for (File d : logs.listFiles()) {
            for (File f : d.listFiles()) {
                f.delete();
            }
            d.delete();
        }
        logs.delete();
    }

    @Test
    public void udpAppendersSendToReceivers() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        // Both receivers sit on free loopback ports. The 3000 ms timeout makes a missing datagram
        // fail the test instead of hanging it.
        try (DatagramSocket r1 = new DatagramSocket(0, lo); DatagramSocket r2 = new DatagramSocket(0, lo)) {
            r1.setSoTimeout(3000);
            r2.setSoTimeout(3000);
            UDPAppender udp = new UDPAppender("127.0.0.1", r1.getLocalPort());
            udp.setEncoding("UTF-8");
            udp.doAppend(event(System.currentTimeMillis(), "交易成功 one"));
            String line = receive(r1);
            // With no layout set, the line is a number, INFO, a date and time, the logger name,
            // the message, then a line break.
            assertTrue(line, line.matches("(?s)-?\\d+\\s+INFO  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "
                    + AppendersTest.class.getName() + " 交易成功 one\\R"));
            udp.close();

            UDPMulticastAppender fan = new UDPMulticastAppender(
                    "127.0.0.1:" + r1.getLocalPort() + ";127.0.0.1:" + r2.getLocalPort() + ";bad");
            fan.setLayout(new PatternLayout("%m"));
            fan.doAppend(event(System.currentTimeMillis(), "to both"));
            assertEquals("to both", receive(r1));
            assertEquals("to both", receive(r2));
            fan.close();
        }
    }
}

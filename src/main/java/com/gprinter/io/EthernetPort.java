/*
 * Connects to a network printer over TCP, settles which printer instruction set to use, and
 * streams raw command bytes to it while two background threads watch the link. openPort connects
 * with a ten-second timeout. When a callback listener exists and no Command was supplied, it
 * probes the printer through getPrinterStatus with each instruction set before starting IoReader
 * and PingReader. IoReader copies each received chunk into byteArrayOutputStream under lock and
 * wakes waiters; the query methods reset that buffer, write a request, and wait up to two seconds
 * on lock for the reply, or poll inputStream themselves when no reader thread is running.
 * PingReader runs the system ping once a second and calls closePort when the host stops answering;
 * listener callbacks are always posted to the UI thread through UIThreadManager.
 */
package com.gprinter.io;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.GpUtils;
import com.gprinter.utils.HexUtils;
import com.gprinter.utils.LogUtils;
import com.gprinter.utils.PDFUtils;
import com.gprinter.utils.PrinterState;
import com.gprinter.utils.SDKUtils;
import com.gprinter.utils.UIThreadManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The implementation of the interface Ethernet port.
 * Opens a socket to the printer, writes instructions for printer operation
 * and reads the printer return status
 */
public class EthernetPort extends PortManager {
    private static final String TAG = EthernetPort.class.getSimpleName();
    private String mIp;
    private int mPort;
    private PrinterDevices mPrinterDevices;
    /**
     * Byte count of the latest read, shared by readData and IoReader.run; the query methods shadow
     * it with their own local len.
     */
    int len;
    private Socket mSocket;
    private SocketAddress mSocketAddress;
    private InetAddress mInetAddress;
    private boolean isConn;
    private Command command = null;
    private CallbackListener callbackListener = null;
    private PingReader pingReader = null;
    private IoReader ioReader = null;
    /**
     * Scratch array for IoReader, so one read takes at most 128 bytes and a longer reply arrives
     * over several loop passes that pile up in byteArrayOutputStream.
     */
    private final byte[] buffer = new byte[128];
    /**
     * Monitor guarding byteArrayOutputStream; query methods wait on it and IoReader calls
     * notifyAll on it after appending data.
     */
    private final Object lock = new Object();

    /**
     * Holds every byte IoReader received since the last reset; each query resets it before sending
     * so the bytes it reads afterwards belong to its own request.
     */
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    /**
     * Construction method
     */
    public EthernetPort(final PrinterDevices mPrinterDevices) {
        // With a null device object, the address, port, listener and command all stay at their
        // field defaults.
        len = 0;
        if (mPrinterDevices != null) {
            this.mPrinterDevices = mPrinterDevices;
            mIp = mPrinterDevices.getIp();
            mPort = mPrinterDevices.getPort();
            callbackListener = mPrinterDevices.getCallbackListener();
            command = mPrinterDevices.getCommand();
        }
    }

    /**
     * Open the port operation
     *
     * @return true success, false error
     */
    @Override
    public boolean openPort() {
        try {
            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackListener.onConnecting();
                    }
                });
            }
            // A fresh Socket is made on each call; connect waits at most 10000 ms, and a timeout
            // or refusal lands in the IOException branch, which posts onFailure and returns false.
            mSocket = new Socket();
            mInetAddress = Inet4Address.getByName(mIp);
            mSocketAddress = new InetSocketAddress(mInetAddress, mPort);
            mSocket.connect(mSocketAddress, 10000);
            LogUtils.e(TAG, "Socket conn success...");
            // inputStream and outputStream are the fields that every read, write and query method
            // here works on, so they must be set before any of those is called.
            inputStream = mSocket.getInputStream();
            outputStream = mSocket.getOutputStream();
            if (callbackListener != null) {
                if (command == null) {
                    UIThreadManager.onUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackListener.onCheckCommand();
                        }
                    });
                    // Probing happens before ioReader is created, so getPrinterStatus takes its
                    // polling path and reads inputStream directly instead of waiting on lock.
                    checkPrinterCommand();
                    // checkPrinterCommand assigns command only through setSuccessListen when a
                    // probe gets an answer, so a null here means no set answered and onFailure has
                    // already been posted.
                    if (command == null) {
                        mSocket.close();
                        return false;
                    }
                } else {
                    // A command given in advance skips probing and reports success right away.
                    setSuccessListen(command);
                }
            }
            // Without a listener no probe runs, so the port can open with command still null.
            isConn = true;
            ioReader = new IoReader();
            ioReader.start();
            pingReader = new PingReader();
            pingReader.start();
            return true;
        } catch (UnknownHostException e) {
            LogUtils.e(TAG, "Socket conn fail:" + e.getMessage());
            setFailureListen();
        } catch (IOException e) {
            LogUtils.e(TAG, "Socket conn fail:" + e.getMessage());
            e.printStackTrace();
            setFailureListen();
        }
        return false;
    }

    /**
     * Check the type of the printer instruction set.
     * Queries the printer status with the ESC, CPCL, TSC and ZPL instructions in turn
     * and takes the first one the printer answers to.
     * If none answers, the failure callback is called.
     *
     * @throws IOException
     */
    private void checkPrinterCommand() throws IOException {
        // Sets are tried in the order ESC, CPCL, TSC, ZPL and the first whose status query does
        // not return -1 wins; each probe can wait up to two seconds, so a printer that answers
        // none costs roughly eight seconds before onFailure.
        if (getPrinterStatus(Command.ESC) == -1) {
            if (getPrinterStatus(Command.CPCL) == -1) {
                if (getPrinterStatus(Command.TSC) == -1) {
                    if (getPrinterStatus(Command.ZPL) != -1) {
                        setSuccessListen(Command.ZPL);
                    } else {
                        setFailureListen();
                    }
                } else {
                    setSuccessListen(Command.TSC);
                }
            } else {
                setSuccessListen(Command.CPCL);
            }
        } else {
            setSuccessListen(Command.ESC);
        }
    }

    /**
     * Success callback, method will call back to the upper layer, and set the command, and mPrinterDevices
     *
     * @param command
     */
    private void setSuccessListen(Command command) {
        // The command is stored both here and on mPrinterDevices so that getCommand and
        // getPrinterDevices agree; onSuccess runs later on the UI thread.
        this.command = command;
        mPrinterDevices.setCommand(command);
        if (callbackListener != null) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    callbackListener.onSuccess(mPrinterDevices);
                }
            });
        }
    }

    /**
     * Fail callback notifies the upper layer the connection fails
     */
    private void setFailureListen() {
        if (callbackListener != null) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    callbackListener.onFailure();
                }
            });
        }
    }

    /**
     * Implementing an abstract method, Vector to byte [] transfer and send data
     *
     * @param data the given Vector byte array
     * @return true success, false error
     * @throws IOException
     */
    @Override
    public boolean writeDataImmediately(Vector<Byte> data) throws IOException {
        // The finally block clears the caller's Vector on every path, including the early false
        // return, so the same Vector can't be resent after this call.
        try {
            if (mSocket == null || outputStream == null || data.size() <= 0) {
                return false;
            }
            // Only data.size() bytes of the converted array are written, then flushed so the
            // printer gets them at once.
            outputStream.write(SDKUtils.convertVectorByteToBytes(data), 0, data.size());
            outputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "EthernetPort.class writeDataImmediately method error!" + e.getMessage());
            // A failed write marks the port disconnected, posts onDisconnect, and rethrows so the
            // caller also sees the error.
            isConn = false;
            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackListener.onDisconnect();
                    }
                });
            }
            throw e;
        } finally {
            if (data != null) {
                data.clear();
            }
        }
    }

    /**
     * The inverse of the Vector byte transfer and send data
     *
     * @param data the bagArray to be sent to the data
     * @return true success, false error
     * @throws IOException
     */
    @Override
    public boolean writeDataImmediately(byte[] data) throws IOException {
        try {
            // Nothing is written and false is returned when the socket was never opened or the
            // array has no bytes; the array itself is left untouched.
            if (mSocket == null || outputStream == null || data == null || data.length <= 0) {
                return false;
            }
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "EthernetPort.class writeDataImmediately method error!" + e.getMessage());
            isConn = false;
            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackListener.onDisconnect();
                    }
                });
            }
            throw e;
        }
    }

    /**
     * Print the PDF file through the ESC command
     *
     * @param file File address path
     * @param maxWidth Picture print paper
     * @return BOOL
     */
    @Override
    public boolean writePDFToEsc(File file, int maxWidth) throws Exception {
        // Each PDF page is rendered to a Bitmap sized by maxWidth, turned into ESC bytes by
        // drawEscPDF and written in page order; write errors come back as IOException, while the
        // boolean results of the writes are not checked.
        Bitmap[] bmp = PDFUtils.PDFToBitmap(file, maxWidth);
        if(bmp == null){
            return false;
        }
        for (int i = 0; i < bmp.length; i++) {
            byte[] data = PDFUtils.drawEscPDF(bmp[i]);
            writeDataImmediately(data);
            // Returns true right after the last page has been written.
            if(i == bmp.length - 1){
                return true;
            }
        }
        // Reached only when rendering gave zero pages; the write of a zero-length array returns
        // false without sending anything.
        byte[] data2 = {};
        writeDataImmediately(data2);
        return false;
    }

    /**
     * Print the PDF file through the TSC command
     *
     * @param file PDF file path
     * @param printWidth Picture print paper
     * @param gap mm
     * @param cut whether cut
     * @param dpi200 if dpi 200 ,choose true
     * @throws Exception Abnormal situation handling
     */
    @Override
    public boolean writePDFToTsc(File file, int printWidth, int gap, boolean cut, boolean dpi200,boolean compression,int cutHeight) throws Exception {
        if(file == null){
            throw new Exception("File cannot be empty");
        }
        if(TextUtils.isEmpty(String.valueOf(printWidth))){
            throw new Exception("printWidth cannot be empty");
        }
        if(TextUtils.isEmpty(String.valueOf(gap))){
            throw new Exception("gap cannot be empty");
        }
        if(TextUtils.isEmpty(String.valueOf(cutHeight))){
            throw new Exception("cutHeight cannot be empty");
        }

        // A null render result returns false before anything is sent to the printer.
        Bitmap[] bmp = PDFUtils.PDFToBitmap(file, printWidth);
        if (bmp == null) {
            return false;
        }
       // Two layouts: with a positive gap or a cutHeight of 0 each page is one label with the
       // given gap; otherwise each page is cut by ImageCrop into strips of cutHeight rows, each
       // sent as its own gapless label, e.g. a 1000-row page with cutHeight 300 gives strips of
       // 300, 300, 300 and 100 rows.
       if(gap > 0 || cutHeight == 0){
            for (int i = 0; i < bmp.length; i++) {
                // Label size comes from pixel size divided by 8 dots per mm at 200 dpi or 12
                // otherwise, with integer truncation, e.g. a 580-pixel-wide page at 200 dpi gives
                // 580 / 8 = 72.
                String size = "\r\nSIZE " + bmp[i].getWidth()/ (dpi200 ? 8 : 12) + "" + bmp[i].getHeight() / (dpi200 ? 8 : 12) + "";
                writeDataImmediately(size.getBytes(""));
                String GAP = "GAP " + gap + "" ;
                // The cutter is enabled only on the final page so the cut comes once after the
                // whole document; every earlier page turns it off explicitly.
                if (cut&&i == bmp.length -1){
                    String cutter = "SET CUTTER 1\r\n";
                    writeDataImmediately(cutter.getBytes(""));
                }else {
                    String cutter = "SET CUTTER OFF\r\n";
                    writeDataImmediately(cutter.getBytes(""));
                }
                //打印指令
                writeDataImmediately(GAP.getBytes(""));
                String cls = "";
                writeDataImmediately(cls.getBytes(""));
                // compression picks drawTscPDFLib over drawTscPDF to encode the page bitmap.
                if(compression){
                    byte[] data = PDFUtils.drawTscPDFLib(bmp[i]);
                    writeDataImmediately(data);
                }else {
                    byte[] data = PDFUtils.drawTscPDF(bmp[i]);
                    writeDataImmediately(data);
                }
                String print = "";
                writeDataImmediately(print.getBytes(""));
                // Returns true after the last page has been sent.
                if (i==bmp.length -1){
                    return true;
                }
            }
        }else {
           for (int i = 0; i < bmp.length; i++) {
               // Each page gets its own list of strips; the cut flag below also needs both the
               // strip and the page to be last.
               List<Bitmap> mlist = ImageCrop(bmp[i],cutHeight);
               for(int j = 0 ;j< mlist.size();j++){
                   String size = "\r\nSIZE " + mlist.get(j).getWidth()/ (dpi200 ? 8 : 12) + "" + mlist.get(j).getHeight() / (dpi200 ? 8 : 12) + "";
                   writeDataImmediately(size.getBytes(""));
                   String GAP = "GAP 0 mm,0 mm\r\n" ;
                   // Cutting is enabled only for the final strip of the final page, so the paper
                   // is cut once at the end of the whole document.
                   if (cut&&j == mlist.size() -1&&i==bmp.length -1){
                       String cutter = "SET CUTTER 1\r\n";
                       writeDataImmediately(cutter.getBytes(""));
                   }else {
                       String cutter = "SET CUTTER OFF\r\n";
                       writeDataImmediately(cutter.getBytes(""));
                   }
                   writeDataImmediately(GAP.getBytes(""));
                   String cls = "";
                   writeDataImmediately(cls.getBytes(""));
                   if(compression){
                       byte[] data = PDFUtils.drawTscPDFLib(mlist.get(j));
                       writeDataImmediately(data);
                   }else {
                       byte[] data = PDFUtils.drawTscPDF(mlist.get(j));
                       writeDataImmediately(data);
                   }
                   String print = "";
                   writeDataImmediately(print.getBytes(""));

               }
               // Returns true once every strip of the last page has been sent.
               if (i==bmp.length -1){
                   mlist.clear();
                   return true;
               }

           }

        }
        // Reached only when rendering produced zero pages.
        return false;
    }



    /**
     * Print the Bitmap through the TSC command
     *
     * @param printWidth printWidth
     * @param cut         cut
     * @param dpi200      if dpi 200 ,choose true
     * @param compression  compression
     * @param cutHeight    cut 切割高度
     */
    @Override
    public boolean writeBitmapToTsc(Bitmap bmp, int printWidth, boolean cut, boolean dpi200, boolean compression, int cutHeight) throws Exception {
        if(bmp == null){
            throw new Exception("Bitmap cannot be empty");
        }
        if(TextUtils.isEmpty(String.valueOf(printWidth))){
            throw new Exception("printWidth cannot be empty");
        }
        if(TextUtils.isEmpty(String.valueOf(cutHeight))){
            throw new Exception("cutHeight cannot be empty");
        }
        if(bmp != null){
            // Width is rounded up to a multiple of 8, e.g. printWidth 575 gives (575 + 7) / 8 * 8
            // = 576, while 576 stays 576.
            int width = (printWidth + 7) / 8 * 8;
            // Height keeps the aspect ratio using integer math with the multiply first, e.g. a
            // 400x600 bitmap at width 576 gives 600 * 576 / 400 = 864.
            int height = bmp.getHeight() * width / bmp.getWidth();
            LogUtils.d("BMP","bmp.getWidth() "+bmp.getWidth());
            Bitmap rszBitmap = GpUtils.resizeImage(bmp, width, height);

            // With cutHeight 0 ImageCrop returns the whole resized bitmap as a single strip.
            List<Bitmap> mlist = ImageCrop(rszBitmap,cutHeight);
            for (int j = 0; j < mlist.size(); j++) {
                String size = "\r\nSIZE " + mlist.get(j).getWidth() / (dpi200 ? 8 : 12) + "" + mlist.get(j).getHeight() / (dpi200 ? 8 : 12) + "";
                writeDataImmediately(size.getBytes(""));
                String GAP = "GAP 0 mm,0 mm\r\n" ;
                writeDataImmediately(GAP.getBytes(""));
                // Only the last strip turns the cutter on, so the image is cut once after all
                // strips have printed.
                if (cut&&j == mlist.size() -1){
                    String cutter = "SET CUTTER 1\r\n";
                    writeDataImmediately(cutter.getBytes(""));
                }else {
                    String cutter = "SET CUTTER OFF\r\n";
                    writeDataImmediately(cutter.getBytes(""));
                }
                String cls = "";
                writeDataImmediately(cls.getBytes(""));
                if(compression){
                    byte[] data = PDFUtils.drawTscPDFLib(mlist.get(j));
                    writeDataImmediately(data);
                }else {
                    byte[] data = PDFUtils.drawTscPDF(mlist.get(j));
                    writeDataImmediately(data);
                }
                String print = "";
                writeDataImmediately(print.getBytes(""));

                // Returns true after the last strip; the false below is reached only if ImageCrop
                // returned no strips.
                if(j == mlist.size()-1){
                    return true;
                }
            }


        }
        return false;

   }






    /**
     * 切割
     *
     * @param bitmap      bitmap
     * @param photoheight cut height
     */
    public static List<Bitmap> ImageCrop(Bitmap bitmap, int photoheight) {
        // Splits a bitmap from the top into full strips of photoheight rows plus one shorter strip
        // for the leftover rows, e.g. height 1000 and photoheight 300 give k = 100, loop starts at
        // 0, 300, 600 (stopping before 900), then a 100-row strip at y = 900, four pieces in all.
        List<Bitmap> mList = new ArrayList<Bitmap>();
        // a cut height of 0 means no cut: the whole bitmap is one piece
        if (photoheight == 0) photoheight = bitmap.getHeight();
        // k counts the rows left over after the full strips; when photoheight exceeds the bitmap
        // height the loop does not run and k equals the height, giving one piece.
        int k = bitmap.getHeight()%photoheight;

        // The loop bound is the height rounded down to a whole number of strips, so no full strip
        // runs past the bottom edge.
        for (int i = 0; i < bitmap.getHeight()-bitmap.getHeight()%photoheight; i += photoheight) {
            mList.add(cutBitmap(bitmap,i,photoheight));

        }
        if (k>0){
            Bitmap cp = cutBitmap(bitmap,bitmap.getHeight()-bitmap.getHeight()%photoheight,bitmap.getHeight()%photoheight);
            mList.add(cp);
        }
        return mList;
    }



    /**
     * Copies a full-width band of height rows starting at row y; Bitmap.createBitmap throws
     * IllegalArgumentException if y + height goes past the bitmap's bottom.
     */
    public static Bitmap cutBitmap(Bitmap bitmap, int y, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        LogUtils.e(TAG, "" + w + "" + h);
        // A null matrix with filtering off copies the region with no scaling.
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, y, w, height, null, false);
        return bm;
    }

    /**
     * Implement the printer to query abstract methods,
     * Command through different sets of instructions,
     * Re-parse the results, get the printer status, see PrinterState file
     *
     * @param printerCommand Given the instruction set
     * @return printer status
     * @throws IOException
     */
    @Override
    public int getPrinterStatus(Command printerCommand) throws IOException {
        // A null instruction set returns -1 without touching the socket, which checkPrinterCommand
        // treats as no answer.
        if (printerCommand == null) {
            return -1;
        }
        if (inputStream == null) {
            throw new IOException("Please connect Printer first...");
        }
        byte[] recv = null;
        // The buffer is reset under lock before the query is sent so bytes from an earlier reply
        // are not decoded as this one's status.
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        switch (printerCommand) {
            case ESC:
                byte[] esc = {};
                writeDataImmediately(esc);
                break;
            case TSC:
                byte[] tsc = {};
                writeDataImmediately(tsc);
                break;
            case CPCL:
                byte[] cpcl = {};
                writeDataImmediately(cpcl);
                break;
            case ZPL:
                byte[] zpl = "".getBytes();
                writeDataImmediately(zpl);
                break;
        }

        // The deadline is two seconds on the elapsedRealtime clock, which keeps counting across
        // sleep and ignores wall-clock changes.
        long time_out = SystemClock.elapsedRealtime() + 2000;
        int len = 0;
        // Without IoReader, as during openPort's probing, the method polls inputStream every 100
        // ms and stops at the first read that returns bytes; otherwise it waits on lock for
        // IoReader to fill the buffer.
        if (ioReader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (recv == null) {
                        // recv is sized to the bytes available when data is first seen, so later
                        // bytes of a longer reply are not read by this call.
                        recv = new byte[inputStream.available()];
                    }
                    len = inputStream.read(recv);
                }
                if (len > 0) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } while (time_out > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // For ZPL the wait always runs the full two seconds in one-second waits,
                // collecting everything that arrives in that window, rather than returning on the
                // first chunk.
                if (printerCommand == Command.ZPL) {
                    while (time_out > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    // The other sets stop waiting as soon as any byte is buffered; IoReader's
                    // notifyAll wakes the wait and the loop rechecks size and deadline.
                    while (byteArrayOutputStream.size() == 0 && time_out > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    len = byteArrayOutputStream.size();// 接收到的数据长度
                    recv = byteArrayOutputStream.toByteArray();
                }
            }
        }
        // PrinterState.resolveData decodes the reply for the given set; with no bytes before the
        // deadline the result is -1.
        if (len > 0) {
            return PrinterState.resolveData(recv, printerCommand);
        }
        return -1;
    }

    /**
     * Connect the printer calls the method to determine the current power of the printer
     * There are normal power, somewhat lack of power, power loss and other states
     *
     * @return power situation
     * @throws IOException
     */
    @Override
    public int getPower() throws IOException {
        if (inputStream == null) {
            throw new IOException("Please connect Printer first...");
        }
        // As in getPrinterStatus, stale bytes are dropped under lock before the power query is
        // written.
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }

        byte[] getModel = {};
        writeDataImmediately(getModel);

        long time_out = SystemClock.elapsedRealtime() + 2000;
        int len = 0;
        byte[] recv = null;
        // Waiting follows getPrinterStatus: polling inputStream every 100 ms without IoReader,
        // otherwise waiting on lock until the first bytes arrive or two seconds pass.
        if (ioReader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (recv == null) {
                        recv = new byte[inputStream.available()];
                    }
                    len = inputStream.read(recv);
                }
                if (len > 0) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } while (time_out > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                while (byteArrayOutputStream.size() == 0 && time_out > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    len = byteArrayOutputStream.size();
                    recv = byteArrayOutputStream.toByteArray();
                }
            }
            if (recv != null)
                LogUtils.e(TAG, "model length" + len + "\thex:\t" + HexUtils.byte2HexStr(recv));
        }
        if (len > 0) {
            // Only the first reply byte counts: 0x31 through 0x35 map to 1 through 5, e.g. a reply
            // starting with 0x33 returns 3; any other first byte or no reply gives -1.
            if (recv[0] == 0x31) {
                return 1;
            } else if (recv[0] == 0x32) {
                return 2;
            } else if (recv[0] == 0x33) {
                return 3;
            } else if (recv[0] == 0x34) {
                return 4;
            } else if (recv[0] == 0x35) {
                return 5;
            }
        }
        return -1;
    }

    /**
     * Connecting printer and calling this method can get the model information
     * In order to verify the correctness of the instruction set.
     * Different set of instructions need to write the corresponding query instructions
     *
     * @param command Set of instructions
     * @return Printer model
     * @throws IOException
     */
    @Override
    public String getPrinterModel(Command command) throws IOException {
        // A null set returns an empty string without sending anything; ZPL has no case below, so
        // nothing is written for it but the method still waits out the full timeout.
        if (command == null) {
            return "";
        }
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        switch (command) {
            case ESC:
                byte[] esc = {};
                writeDataImmediately(esc);
                break;
            case TSC:
                byte[] tsc = {};
                writeDataImmediately(tsc);
                break;
            case CPCL:
                byte[] cpcl = {};
                writeDataImmediately(cpcl);
                break;
        }
        long time_out = SystemClock.elapsedRealtime() + 2000;
        byte[] recv = null;
        if (ioReader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (recv == null) {
                        recv = new byte[inputStream.available()];
                    }
                    inputStream.read(recv);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } while (time_out > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // Unlike the status query, this wait never stops early; it always runs the full
                // two seconds so the whole model string can accumulate.
                while (time_out > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        // The result is taken from the IoReader buffer and converted with the platform default
        // charset; an empty buffer yields null.
        if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
            LogUtils.e(TAG, "model length" + byteArrayOutputStream.size());
            return byteArrayOutputStream.toString();
        } else {
            return null;
        }
    }

    /**
     * Verify identity calling this method can get the printer card recognition result.
     * TSC instruction query
     *
     * @return data
     * @throws IOException
     */
    @Override
    public byte[] getKey() throws IOException {
        if (inputStream == null) {
            throw new IOException("Please connect Printer first...");
        }
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }

        // The request is a TSC text command terminated by CR LF.
        String getKey = "READ_INFO ID\r\n";
        writeDataImmediately(getKey.getBytes(""));
        long time_out = SystemClock.elapsedRealtime() + 2000;
        int len = 0;
        byte[] recv = null;
        if (ioReader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (recv == null) {
                        recv = new byte[inputStream.available()];
                    }
                    len = inputStream.read(recv);
                }
                if (len > 0) {
                    return null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } while (time_out > SystemClock.elapsedRealtime());
            return null;
        } else {
            // On the IoReader path the method returns as soon as any bytes are buffered, handing
            // back a copy of everything received since the reset.
            synchronized (lock) {
                while (byteArrayOutputStream.size() == 0 && time_out > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    len = byteArrayOutputStream.size();
                    recv = byteArrayOutputStream.toByteArray();
                }
            }
            if (recv != null)
                LogUtils.e(TAG, "model length" + len + "\thex:\t" + HexUtils.byte2HexStr(recv));
        }
        return recv;
    }

    /**
     * Query the printer UUID.
     * When the printer is connected, the UUID can be obtained.
     * If there is a problem with the correspondence, check whether the instruction is correct.
     *
     * @return UUID bytes
     * @throws IOException
     */
    @Override
    public byte[] getUuid() throws IOException {
        // Same reset, send and wait pattern as the other queries; only the IoReader branch returns
        // data, and the polling branch ends in null once a reply arrives or time runs out.
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }

        byte[] getUuid = {};
        writeDataImmediately(getUuid);
        long time_out = SystemClock.elapsedRealtime() + 2000;
        int len = 0;
        if (ioReader == null) {
            do {
                if (inputStream.available() > 0) {
                    byte[] recv = new byte[inputStream.available()];
                    len = inputStream.read(recv);
                }
                if (len > 0) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } while (time_out > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                while (byteArrayOutputStream.size() == 0 && time_out > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    // Returning from inside the synchronized block still releases lock, and
                    // toByteArray gives the caller its own copy.
                    return byteArrayOutputStream.toByteArray();
                }
            }
        }
        return null;
    }

    /**
     * The current printer instruction set,
     * This method can be obtained by the default detection of the instruction set,
     *
     * @return instruction set
     */
    @Override
    public Command getCommand() {
        return this.command;
    }

    /**
     * Gets the status of the printer connection
     *
     * @return True: printer has been connected, False: the printer is not connected
     */
    @Override
    public boolean getConnectStatus() {
        return this.isConn;
    }

    /**
     * The current connection to the printer,
     * Printer the details of the equipment
     *
     * @return PrinterDevices printer device object
     */
    @Override
    public PrinterDevices getPrinterDevices() {
        return mPrinterDevices;
    }

    /**
     * Specifies the instruction set to use instead of the automatically detected one.
     *
     * @param command
     */
    @Override
    public void setCommand(Command command) {
        // Sets only this port's field, not the command on mPrinterDevices, unlike
        // setSuccessListen.
        this.command = command;
    }

    /**
     * From Stream to read the input data
     *
     * @param buffer Data storage
     * @return Return a count of the length of the data
     * @throws IOException
     */
    @Override
    public int readData(byte[] buffer) throws IOException {
        // Reading never blocks: bytes are read only when available, and otherwise len keeps the
        // count left by the previous read here or in IoReader.
        if (mSocket == null || inputStream == null) {
            throw new IOException();
        }
        try {
            if (inputStream.available() > 0) {
                len = inputStream.read(buffer);
            }
            LogUtils.e(TAG, "printer data return : \t" + SDKUtils.bytesToHexString(buffer));
            return len;
        } catch (IOException e) {
            LogUtils.e(TAG, "Device connection device is lost");
            // A read failure marks the port disconnected, posts onDisconnect and rethrows,
            // matching the write methods.
            isConn = false;
            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackListener.onDisconnect();
                    }
                });
            }
            throw e;
        }
    }

    /**
     * Close the port operation
     *
     * @return true success, false error
     */
    @Override
    public synchronized boolean closePort() {
        // synchronized so a close started by PingReader and one from the caller cannot interleave
        // on this object.
        try {
            // Device, state and command are cleared first, so getConnectStatus reports false while
            // the rest of the close proceeds.
            mPrinterDevices = null;
            isConn = false;
            command = null;
            if (pingReader != null) {
                // The flag stops the loop at its next check and the interrupt cuts short a sleep;
                // when PingReader itself calls closePort, this interrupts its own thread.
                pingReader.cancel();
                if (!pingReader.isInterrupted()) {
                    pingReader.interrupt();
                }
                pingReader = null;
            }

            if (ioReader != null) {
                // An IoReader blocked in read is released once the socket's streams close below,
                // since the blocked read then throws and its finally block posts onDisconnect.
                ioReader.cancel();
                if (!ioReader.isInterrupted()) {
                    ioReader.interrupt();
                }
                ioReader = null;
            }

            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }

            if (byteArrayOutputStream != null) {
                // Closing a ByteArrayOutputStream has no effect, so the buffer stays usable by any
                // query still holding lock.
                byteArrayOutputStream.close();
            }

            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "Close port error!" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * All the data thread is read out through the stream,
     * And a loop thread to the upper-level data callback callback
     * This operation is performed automatically when the port is opened
     */
    class IoReader extends Thread {
        /**
         * The loop checks this flag once per pass, so after cancel the thread exits only when its
         * current blocking read returns or throws.
         */
        private boolean isRun = true;

        public IoReader() {
        }

        public void cancel() {
            this.isRun = false;
        }

        public void run() {
            try {
                while (this.isRun) {
                    LogUtils.e(TAG, "IoReader thread run...");
                    // Blocks until the printer sends data, the stream ends (-1) or the socket
                    // closes (exception).
                    len = inputStream.read(buffer);
                    if (len > 0) {
                        LogUtils.e(TAG, "rend " + len + " bytes");
                        synchronized (lock) {
                            // Copies just the len bytes read so the buffered data and the callback
                            // each get their own array while buffer is reused on the next read.
                            final byte[] receive = SDKUtils.subBytes(buffer, 0, len);
                            byteArrayOutputStream.write(receive);
                            // Wakes every query waiting on lock; they can only resume once this
                            // block exits.
                            lock.notifyAll();
                            // Sleeps 10 ms while still holding lock, so waiters cannot re-take it
                            // until after the pause and may see more bytes when they check.
                            sleep(10);//wait for data all rec.
                            if (callbackListener != null) {
                                UIThreadManager.onUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callbackListener.onReceive(receive);
                                    }
                                });
                            }

                        }
                    } else if (len == -1) {
                        // End of stream means the printer closed the link: the loop stops and
                        // onDisconnect is posted here and again by the finally block.
                        isConn = false;
                        this.isRun = false;
                        if (callbackListener != null) {
                            UIThreadManager.onUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callbackListener.onDisconnect();
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // onDisconnect is posted however the loop ends, including a cancel from closePort
                // or an exception from a closed socket.
                if (callbackListener != null) {
                    UIThreadManager.onUIThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e(TAG, "onDisconnect...");
                            callbackListener.onDisconnect();
                        }
                    });
                }
            }

        }
    }

    /**
     * Pings the printer about every second,
     * In order to improve the stability of the network,
     * Closes the port when the printer no longer answers, HeartBeat mechanism
     */
    class PingReader extends Thread {
        private boolean isRun = true;
        Process p;

        public PingReader() {
        }

        public void cancel() {
            this.isRun = false;
        }

        public void run() {
            while (this.isRun) {
                try {
                    // The first ping runs one second after openPort; later ones follow one second
                    // after each ping finishes.
                    sleep(1000);
                    LogUtils.e(TAG, "PingReader thread run...");
                    String ip = mIp;
                    // Runs the system ping sending two packets with a two-second deadline against
                    // the address taken from the device at construction.
                    p = Runtime.getRuntime().exec("ping -c 2 -w 2 " + ip);
                    InputStream input = p.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(input));
                    StringBuffer stringBuffer = new StringBuffer();
                    String content = null;
                    // All output lines are joined without separators so the loss check below can
                    // search one string.
                    while ((content = in.readLine()) != null) {
                        stringBuffer.append(content);
                    }
                    input.close();
                    in.close();
                    String result = stringBuffer.toString();
                    // Output containing 100% (every packet lost) or no output at all closes the
                    // port, which cancels this thread and stops IoReader.
                    if (result.contains("100%") || "".equals(result)) {
                        closePort();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The ping process is destroyed on every pass, even after an exception, so no
                    // child processes build up.
                    if (p != null) {
                        p.destroy();
                    }
                }
            }
        }
    }
}

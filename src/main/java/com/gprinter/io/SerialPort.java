/*
 * Connects to a printer over a serial device file, detects which printer command language it
 * speaks, and streams print jobs and status queries to it. openPort opens the device, probes for a
 * command when none is preset and a listener exists, then starts an IoReader thread that copies
 * every reply into a shared buffer guarded by lock. Writers send data in chunks and pause while
 * the reader has seen the printer's busy byte. The query methods clear the shared buffer, send a
 * request, then wait up to two seconds for the reader to notify them. Connection events reach the
 * listener through the UI thread.
 */
package com.gprinter.io;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.GpUtils;
import com.gprinter.utils.LogUtils;
import com.gprinter.utils.PDFUtils;
import com.gprinter.utils.PrinterState;
import com.gprinter.utils.SDKUtils;
import com.gprinter.utils.SerialPortControl;
import com.gprinter.utils.UIThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * serial port for communication
 */
public class SerialPort extends PortManager {

    /**
     * Tag used for every log line written by this port.
     */
    private static final String TAG = SerialPort.class.getSimpleName();
    /**
     * Device file path copied from PrinterDevices; openPort checks that it exists before opening
     * it.
     */
    private String serialPortPath;
    /**
     * Line speed passed to SerialPortControl when the port is opened.
     */
    private int baudrate;
    /**
     * Owns the open device and supplies the input and output streams; it is null while the port is
     * closed.
     */
    private SerialPortControl serialPortControl;


    // Encapsulates the serial port operation and manages the sending and receiving threads
    private int len = 0; // data length
    /**
     * Largest piece, in bytes, that the writers pass to the stream in one write call.
     */
    private int SINGLE_SIZE = 64; // size per package

    /**
     * Set only after openPort succeeds and cleared by closePort; the write loops stop early once
     * it is false.
     */
    private boolean isConn = false; // connection state
    /**
     * Written by the reader thread when a busy or ready byte arrives; the write loops poll it
     * before each chunk.
     */
    private boolean isBusy = false; // printer busy (flow control)

    /**
     * Receives connection, detection, data and disconnect events; every call to it is posted to
     * the UI thread.
     */
    private CallbackListener callbackListener; // Callback listener

    // Whether ESC/TSC/CPCL/ZPL
    private Command command = null;

    /**
     * Single read buffer reused by the reader thread, so each chunk is copied out before the next
     * read overwrites it.
     */
    private byte[] buffer = new byte[128]; // read buffer
    /**
     * Background reader; while it is null, the query methods poll the input stream themselves.
     */
    private IoReader reader = null; // read data thread

    /**
     * Monitor that guards byteArrayOutputStream and that the reader notifies whenever new bytes
     * are appended.
     */
    private final Object lock = new Object();
    /**
     * Collects every byte the reader receives; each query resets it first so that only the
     * printer's answer remains.
     */
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

    /**
     * Device description that this port reads its settings from and writes the detected command
     * back into.
     */
    private PrinterDevices mPrinterDevices = null; // printer object

    /**
     * @param printerDevices Serial port printer object
     */
    public SerialPort(PrinterDevices printerDevices) {
        // With a null argument every setting stays null, and a later openPort fails when it builds
        // a File from the null path.
        if (printerDevices != null) {
            mPrinterDevices = printerDevices;
            this.serialPortPath = printerDevices.getSerialPortPath();
            this.baudrate = printerDevices.getBaudRate();
            this.callbackListener = printerDevices.getCallbackListener();
            this.command = printerDevices.getCommand();
        }
    }

    /**
     * Opens the device and returns true once the reader thread is running. A missing device file
     * or null streams returns false without a failure callback, while any exception reports
     * onFailure. Detection runs before the reader starts, so getPrinterStatus takes its direct
     * polling path. If no listener is set, no probe is made even when command is null.
     */
    @Override
    public synchronized boolean openPort() {
        try {
            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackListener.onConnecting();
                    }
                });
            }

            File device = new File(serialPortPath);
            if (device.exists()) {
                serialPortControl = new SerialPortControl(device, baudrate, 0);
                inputStream = serialPortControl.getInputStream();
                outputStream = serialPortControl.getOutputStream();

                if (inputStream != null && outputStream != null) {
                    // start listener
                    if (callbackListener != null) {

                        if (command == null) {
                            UIThreadManager.onUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callbackListener.onCheckCommand();
                                }
                            });

                            // Detection can leave command null when no language answers; the
                            // device is then closed and the open is refused.
                            checkPrinterCommand();
                            if (command == null) {
                                serialPortControl.close();
                                serialPortControl = null;
                                return false;
                            }
                        } else {
                            setSuccessListen(command);
                        }
                    }
                    // The flag is set before the reader starts, so the write loops do not stop on
                    // the first chunk once the port is in use.
                    isConn = true;

                    reader = new IoReader();
                    reader.start();
                    return true;
                }
            }
        } catch (IOException e) {
            setFailureListen();
        } catch (Exception e) {
            setFailureListen();
            Log.e(TAG, "OS File error" + e.getMessage());
        }
        return false;
    }


    /**
     * Select the command of the printer
     *
     * @throws IOException
     */
    private void checkPrinterCommand() throws IOException {
        // First check if the ESC command mode is supported
        // Then check if the CPCL instruction mode is supported
        // Then check if the TSC instruction mode is supported
        // Then check if the ZPL command mode is supported
        if (getPrinterStatus(Command.ESC) != -1) {
            setSuccessListen(Command.ESC);
        } else {
            if (getPrinterStatus(Command.CPCL) != -1) {
                setSuccessListen(Command.CPCL);
            } else {
                if (getPrinterStatus(Command.TSC) != -1) {
                    setSuccessListen(Command.TSC);
                } else {
                    if (getPrinterStatus(Command.ZPL) != -1) {
                        setSuccessListen(Command.ZPL);
                    } else {
                        // No language answered, so command stays null; openPort sees this and
                        // closes the device.
                        setFailureListen();
                    }
                }
            }
        }
    }

    /**
     * Stores the detected command in this port and in the device object, so callers holding the
     * device see the same language, then reports success.
     */
    private void setSuccessListen(Command command) {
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
     * Only notifies the listener; it does not close anything or change the port's state.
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
     * set the printed command
     *
     * @param command
     */
    @Override
    public void setCommand(Command command) {
        // Overrides the detected language without probing; later status queries and print calls
        // use this value.
        this.command = command;
    }

    /**
     * Get which command the printer uses，ESC , TSC , CPCL , ZPL
     *
     * @return
     */
    @Override
    public Command getCommand() {
        return command;
    }


    /**
     * return PrinterDevices
     *
     * @return
     */
    @Override
    public PrinterDevices getPrinterDevices() {
        return mPrinterDevices;
    }

    /**
     * read data class
     */
    class IoReader extends Thread {
        /**
         * Loop flag read by run; cancel clears it, but a read that is already blocked only returns
         * when data or an error arrives.
         */
        private boolean isRun = true;

        public IoReader() {
        }

        public void cancel() {
            isRun = false;
        }

        /**
         * Loops on blocking reads until cancelled or a read throws; any exception ends the thread
         * and is reported as onDisconnect.
         */
        @Override
        public void run() {
            try {
                while (isRun) {
                    // data read
                        len = inputStream.read(buffer);

                    // A read that returns zero or a negative count is skipped and the loop reads
                    // again.
                    if (len > 0) {
                        synchronized (lock) {
                            for (int i = 0; i < len; i++) {
                                // Only the first flow-control byte in a chunk counts: 0x13 marks
                                // the printer busy, 0x11 marks it ready, and the scan stops at
                                // that byte.
                                if (buffer[i] == (byte)0x13) {
                                    isBusy = true;
                                    break;
                                } else if (buffer[i] == (byte)0x11) {
                                    isBusy = false;
                                    break;
                                }
                            }

                            // The received bytes are copied because buffer is reused by the next
                            // read while the UI callback may run later.
                            final byte[] receive = SDKUtils.subBytes(buffer, 0, len);
                            byteArrayOutputStream.write(receive);
                            // Wakes any query waiting in getPrinterStatus, getPower, getUuid or
                            // getPrinterModel.
                            lock.notifyAll();

                            // This sleep runs while the lock is held, so waiting queries wake at
                            // least 10 ms after the data arrives.
                            Thread.sleep(10);

                            UIThreadManager.onUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackListener != null) {
                                        callbackListener.onReceive(receive);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // An exception while reading is treated as a lost connection; the thread then ends
                // and is not restarted.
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
    }

    /**
     * write pdf data to printer
     * @param file  file
     * @param width printer width
     * @return
     * @throws Exception
     */
    @Override
    public boolean writePDFToEsc(File file, int width) throws Exception {
        // Renders each PDF page to a bitmap of the given width, converts it to ESC raster data and
        // sends the pages in order.
        Bitmap[] b = PDFUtils.PDFToBitmap(file, width);
        if (b == null) { // PDF could not be converted
            return false;
        }
        for (int i = 0; i < b.length; i++) {
            byte[] imagedata = PDFUtils.drawEscPDF(b[i]);
            writeDataImmediately(imagedata);
            // Returns true as soon as the last page has been sent; the lines after the loop are
            // reached only when the conversion yields zero pages.
            if (i == b.length - 1) {
                return true;
            }
        }
        writeDataImmediately(new byte[]{});
        return false;
    }

    /**
     * write pdf data to printer
     * @param file          pdf file
     * @param printWidth    printer width
     * @param gap           gap
     * @param cut           cut true or false
     * @return
     * @throws Exception
     */
    @Override
    public boolean writePDFToTsc(File file, int printWidth, int gap, boolean cut, boolean dpi200, boolean compression, int cutHeight) throws Exception {

        // The checks on the int arguments cannot fail, because String.valueOf of an int is never
        // empty; only a null file raises an error here.
        if (file == null) {
            throw new Exception("File cannot be empty");
        }
        if (TextUtils.isEmpty(String.valueOf(printWidth))) {
            throw new Exception("printWidth cannot be empty");
        }
        if (TextUtils.isEmpty(String.valueOf(gap))) {
            throw new Exception("gap cannot be empty");
        }
        if (TextUtils.isEmpty(String.valueOf(cutHeight))) {
            throw new Exception("cutHeight cannot be empty");
        }

        // Each page becomes one bitmap of printWidth pixels; a null result means the PDF could not
        // be rendered.
        Bitmap[] b= PDFUtils.PDFToBitmap(file, printWidth);
        if (b == null) // PDF could not be converted
            return false;
        //printer  print PDF-labels with vertical gap
        if(gap>0|cutHeight==0) {
            // Used when a gap is given or no cut height is set: each page is sent as one label
            // with the caller's gap.
            for (int ii = 0; ii<b.length ; ii++) {
                // Label size comes from pixels divided by dots per millimetre, 8 at 200 dpi and 12
                // otherwise; a 576 pixel wide page at 200 dpi gives 72.
                String str1 = "\r\nSIZE " + b[ii].getWidth() / (dpi200 ? 8 : 12) + "" + b[ii].getHeight() / (dpi200 ? 8 : 12) + "";
                writeDataImmediately(str1.getBytes(""));
                String str2 = "GAP " + gap + "" + "";
                // The cutter is switched on only for the last page, so a multi-page job is cut
                // once at its end.
                if (cut && ii == (b.length-1)) {
                    writeDataImmediately(new String("SET CUTTER 1\r\n").getBytes(""));
                } else {
                    writeDataImmediately(new String("SET CUTTER OFF\r\n").getBytes(""));
                }
                writeDataImmediately(str2.getBytes(""));
                String cls = "";
                writeDataImmediately(cls.getBytes(""));
                // Chooses between two raster encoders in PDFUtils; both produce the bitmap command
                // that is sent before the print command.
                if(compression) {
                    byte[] imagedata = PDFUtils.drawTscPDFLib(b[ii]);
                    writeDataImmediately(imagedata);
                }else{
                    byte[] imagedata = PDFUtils.drawTscPDF(b[ii]);
                    writeDataImmediately(imagedata);
                }
                String pring = "";
                writeDataImmediately(pring.getBytes(""));
                if (ii==(b.length-1)) {
                    return true;
                }
            }
        }else{
            // Used when no gap is set and a cut height is given: each page is sliced into strips
            // of cutHeight rows and printed with zero gap.
            for(int j=0;j<b.length;j++){
                //printer can set print the max label length
                List<Bitmap> mlist = ImageCrop(b[j],cutHeight);
                for (int i = 0; i < mlist.size(); i++) {
                    String str1 = "\r\nSIZE " + mlist.get(i).getWidth() / (dpi200 ? 8 : 12) + "" + mlist.get(i).getHeight() / (dpi200 ? 8 : 12) + "";
                    writeDataImmediately(str1.getBytes(""));
                    String str2 = "GAP 0 mm,0 mm\r\n";
                    // The cutter is switched on only for the last strip of the last page.
                    if (cut&&(i==(mlist.size()-1))&&(j==(b.length-1))) {
                        writeDataImmediately(new String("SET CUTTER 1\r\n").getBytes(""));
                    } else {
                        writeDataImmediately(new String("SET CUTTER OFF\r\n").getBytes(""));
                    }
                    writeDataImmediately(str2.getBytes(""));
                    String cls = "";
                    writeDataImmediately(cls.getBytes(""));
                    if(compression) {
                        byte[] imagedata = PDFUtils.drawTscPDFLib(mlist.get(i));
                        writeDataImmediately(imagedata);
                    }else{
                        byte[] imagedata = PDFUtils.drawTscPDF(mlist.get(i));
                        writeDataImmediately(imagedata);
                    }
                    String pring = "";
                    writeDataImmediately(pring.getBytes(""));
                }
                // Returns true after the last page's strips are sent; zero pages return false.
                if (j==(b.length-1)) {
                    mlist.clear();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scales a bitmap to the print width, slices it into strips of cutHeight rows and sends each
     * strip as a gapless label, cutting only after the last strip. A cutHeight of 0 sends the
     * whole image as one label.
     */
    @Override
    public boolean writeBitmapToTsc(Bitmap bmp, int printWidth,  boolean cut, boolean dpi200,boolean compression,int cutHeight) throws Exception {

        if (bmp == null) {
            throw new Exception("Bitmap cannot be empty");
        }
        if (TextUtils.isEmpty(String.valueOf(printWidth))) {
            throw new Exception("printWidth cannot be empty");
        }
        if (TextUtils.isEmpty(String.valueOf(cutHeight))) {
            throw new Exception("cutHeight cannot be empty");
        }
        if (bmp != null) {
            // round the width up to a multiple of 8
            int width = (printWidth + 7) / 8 * 8;
            // Height keeps the aspect ratio: printWidth 570 rounds to 576, so a 1000 by 1500
            // bitmap becomes 576 by 864.
            int height = width * bmp.getHeight() / bmp.getWidth();
            Log.d("BMP","bmp.getWidth() "+bmp.getWidth());
            Bitmap bitmap = GpUtils.resizeImage(bmp, width, height);

            List<Bitmap> mlist = ImageCrop(bitmap,cutHeight);
            for (int i = 0; i < mlist.size(); i++) {
                String str1 = "\r\nSIZE " + mlist.get(i).getWidth() / (dpi200 ? 8 : 12) + "" + mlist.get(i).getHeight() / (dpi200 ? 8 : 12) + "";
                writeDataImmediately(str1.getBytes(""));
                String str2 = "GAP 0 mm,0 mm\r\n";
                writeDataImmediately(str2.getBytes(""));
                // Only the final strip enables the cutter; the earlier strips explicitly turn it
                // off.
                if (cut&&(i==(mlist.size()-1))) {
                    writeDataImmediately(new String("SET CUTTER 1\r\n").getBytes(""));
                } else {
                    writeDataImmediately(new String("SET CUTTER OFF\r\n").getBytes(""));
                }
                String cls = "";
                writeDataImmediately(cls.getBytes(""));
                if(compression) {
                    byte[] imagedata = PDFUtils.drawTscPDFLib(mlist.get(i));
                    writeDataImmediately(imagedata);
                }else{
                    byte[] imagedata = PDFUtils.drawTscPDF(mlist.get(i));
                    writeDataImmediately(imagedata);
                }
                String pring = "";
                writeDataImmediately(pring.getBytes(""));
                // Returns true once the last strip is sent; ImageCrop never returns an empty list,
                // so the final return false is reached only for a null bitmap, which is rejected
                // earlier.
                if(i==(mlist.size()-1)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Cutting photo
     * @param bmp           Need to cut the picture
     * @param photoheight   height of each slice
     * @return              Cutting good picture collection
     */
    public static List<Bitmap> ImageCrop(Bitmap bmp,int photoheight){
        // Splits a bitmap into full-height strips of photoheight rows, plus one shorter strip for
        // any leftover rows.
        List<Bitmap> mlist = new ArrayList<>();
        // a cut height of 0 means no cut: the whole bitmap is one piece
        if (photoheight == 0) photoheight = bmp.getHeight();
        // A height of 250 with a strip height of 100 gives remainder 50, full strips at rows 0 and
        // 100, and a final 50-row strip at row 200.
        int remainder = bmp.getHeight()%photoheight;
        for(int i=0;i<(bmp.getHeight()-(bmp.getHeight()%photoheight));i+=photoheight){
            Bitmap bmpTemp =cutBitmap(bmp,i,photoheight);
            mlist.add(bmpTemp);
        }

        // The shorter strip is added only when the height is not an exact multiple, so no strip is
        // ever empty.
        if(remainder>0){
            Bitmap bbb =cutBitmap(bmp,(bmp.getHeight()-(bmp.getHeight()%photoheight)),bmp.getHeight()%photoheight);
            mlist.add(bbb);
        }

        return mlist;
    }
    /**
     * picture cut
     * @param bitmap
     * @param y     y 轴
     * @param h     height
     * @return
     */
    public static Bitmap cutBitmap(Bitmap bitmap, int y, int h) {
        // Returns rows y to y + h - 1 at full width; y + h must not exceed the bitmap height, or
        // createBitmap throws.
        int w = bitmap.getWidth();
        int hh = bitmap.getHeight();
        Log.e(String.valueOf(w),String.valueOf(hh));
        return Bitmap.createBitmap(bitmap, 0, y, w, h, null, false);
    }

    /**
     * write data to printer
     * @param sendData
     * @return
     * @throws IOException
     */
    @Override
    public boolean writeDataImmediately(Vector<Byte> sendData) throws IOException {
        // Sends a Byte vector in chunks of SINGLE_SIZE and returns true only when every chunk was
        // written. Unlike the byte array version, this method is not synchronized.
        int offset = 0;
        List<byte[]> mlist = SDKUtils.getListByteArray(SDKUtils.convertVectorByteToBytes(sendData), SINGLE_SIZE);
        int loop = 0;
        try {
            for (int i = 0; i < mlist.size(); ) {
                // While the printer reports busy, the same chunk is retried once per second; the
                // loop index advances only after a successful write.
                if (isBusy) {
                    Thread.sleep(1000);
                    Log.e(TAG, "Waiting to send..");
                } else {
                    outputStream.write(mlist.get(i), offset, mlist.get(i).length);
                    outputStream.flush();
                    loop++;
                    // The index is taken from the count of written chunks, so the two always agree
                    // and the final check can compare loop with the list size.
                    i = loop;
                    Thread.sleep(10);
                }
                // Checked after every pass, including busy waits, so closing the port stops a job
                // that is waiting on a busy printer.
                if (!isConn) {
                    Log.e(TAG, "Interrupt transmission");
                    break;
                }
            }
        } catch (InterruptedException e) {
            // An interrupted sleep ends the send early; loop is then smaller than the chunk count
            // and the method returns false.
            e.printStackTrace();
        } catch (Throwable e) {
            // A write failure is rethrown only if some chunks were not sent; a failure after the
            // last chunk still counts as success.
            if (loop != mlist.size()) {
                mlist.clear();
                throw e;
            }
        }
        if (loop == mlist.size()) {
            mlist.clear();
            Log.e(TAG, "send success");
            return true;
        }
        mlist.clear();
        return false;
    }

    /**
     * write data to printer
     * @param sendData
     * @return
     * @throws IOException
     */
    @Override
    public synchronized boolean writeDataImmediately(byte[] sendData) throws IOException {
        // Same chunked, flow-controlled send as the Vector version, but synchronized on this port,
        // so two callers cannot interleave their chunks.
        int offset = 0;
        List<byte[]> mlist = SDKUtils.getListByteArray(sendData, SINGLE_SIZE);
        int loop = 0;
        try {
            for (int i = 0; i < mlist.size(); ) {
                if (isBusy) {
                    Thread.sleep(1000);
                    Log.e(TAG, "Waiting to send..");
                } else {
                    outputStream.write(mlist.get(i), offset, mlist.get(i).length);
                    outputStream.flush();
                    loop++;
                    i = loop;
                    Thread.sleep(10);
                }
                if (!isConn) {
                    Log.e(TAG, "Interrupt transmission");
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (loop != mlist.size()) {
                mlist.clear();
                throw e;
            }
        }
        if (loop == mlist.size()) {
            mlist.clear();
            Log.e(TAG, "send success");
            return true;
        }
        mlist.clear();
        return false;
    }

    /**
     * Get the status of the printer
     *
     * @return
     * @throws IOException
     */
    @Override
    public int getPrinterStatus(Command command) throws IOException {
        // Returns -1 for a null command, and -1 when nothing arrives within two seconds; otherwise
        // PrinterState decodes the reply for the given language.
        if (command == null) {
            return -1;
        }
        if (outputStream == null || inputStream == null) {
            throw new IOException("Please connect the printer first");
        }


        // Old bytes are cleared so that the reply read below belongs to this request only.
        synchronized (lock) {
            if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }

        // ESC, TSC and CPCL write their request straight to the stream without chunking or busy
        // checks; ZPL goes through writeDataImmediately.
        switch (command) {
            case ESC:
                outputStream.write(new byte[]{});
                break;
            case TSC:
                outputStream.write(new byte[]{});
                break;
            case CPCL:
                outputStream.write(new byte[]{});
                break;
            case ZPL:
                byte[] data = "".getBytes();
                writeDataImmediately(data);
                break;
            default:
                break;
        }

        byte[] recv = null;
        int len = 0;
        // Both wait paths stop two seconds after the request is sent.
        long endTime = SystemClock.elapsedRealtime() + 2000;
        // Used during detection in openPort, before the reader exists: it polls the stream every
        // 100 ms and stops at the first non-empty read.
        if (reader == null) {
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
                    // continue
                }
            } while (endTime > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // For ZPL the wait always lasts the full two seconds, so replies that arrive in
                // several pieces are all collected.
                if (command == Command.ZPL) {
                    while (endTime > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(1000);
                        } catch (InterruptedException e) {
                            // continue
                        }
                    }
                } else {
                    // For the other languages the wait ends as soon as the reader has appended any
                    // bytes.
                    while (byteArrayOutputStream.size() == 0 && endTime > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(500);
                        } catch (InterruptedException e) {
                            // continue
                        }
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    len = byteArrayOutputStream.size();
                    recv = byteArrayOutputStream.toByteArray();
                }
            }
        }
        // len is a local that shadows the field of the same name, so only bytes received for this
        // request are decoded.
        if (len > 0) {
            return PrinterState.resolveData(recv, command);
        }
        return -1;
    }

    /**
     * Get the printer's model
     *
     * @param command Instruction type
     * @return
     * @throws IOException
     */
    @Override
    public String getPrinterModel(Command command) throws IOException {
        // Returns an empty string for a null command. The model text is returned from the shared
        // reply buffer, and null when nothing arrived.
        if (command == null) {
            return "";
        }

        // Clearing first keeps older replies out of the model text.
        synchronized (lock) {
            if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }


        switch (command) {
            case ESC:
                writeDataImmediately(new byte[]{});
                break;
            case TSC:
                writeDataImmediately(new byte[]{});
                break;
            case CPCL:
                writeDataImmediately(new byte[]{});
                break;
            default:
                break;
        }

        byte[] recv = null;
        long endTime = SystemClock.elapsedRealtime() + 2000;
        // Without a reader, this path reads the stream for the whole two seconds.
        if (reader == null) {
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
                    // continue
                }
            } while (endTime > SystemClock.elapsedRealtime());
        } else {
            // With a reader, the wait always runs the full two seconds so that a model name split
            // across several reads is complete.
            synchronized (lock) {
                while (endTime > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        // continue
                    }
                }
            }
        }

        // This check runs outside the lock, so bytes the reader appends meanwhile can also appear
        // in the result.
        if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
            LogUtils.e("model length" + byteArrayOutputStream.size());
            return byteArrayOutputStream.toString();
        }

        return null;
    }

    /**
     * Get the state of the current printer power supply
     *
     * @return 1 to 5 for the power state codes, otherwise the first byte of the reply; -1 if there is no reply
     * @throws IOException
     */
    @Override
    public int getPower() throws IOException {
        // Requires an open port; the answer is decoded by the branch chain at the end of this
        // method.
        if (outputStream == null || inputStream == null) {
            throw new IOException("Please connect the printer first");
        }

        // Clearing first makes the first byte of the buffer the first byte of the power reply.
        synchronized (lock) {
            if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }

        writeDataImmediately(new byte[]{});
        byte[] recv = null;
        long endTime = SystemClock.elapsedRealtime() + 2000;
        // Without a reader, the stream is polled every 100 ms until a reply arrives or two seconds
        // pass.
        if (reader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (recv == null) {
                        recv = new byte[inputStream.available()];
                    }
                    inputStream.read(recv);
                }
                if (recv != null && recv.length > 0) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // continue
                }
            } while (endTime > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // With a reader, the wait ends at the first appended bytes or at the two-second
                // limit.
                while (byteArrayOutputStream.size() == 0 && endTime > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        // continue
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0 && recv == null) {
                    recv = byteArrayOutputStream.toByteArray();
                }
            }
        }

        if (recv != null && recv.length > 0) {
            // The digit characters '1' to '5' map to 1 to 5; any other first byte is returned
            // unsigned, in the range 0 to 255, so it cannot be confused with -1.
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
            } else {
                return recv[0] & 0xff;
            }
        }
        return -1;
    }

    /**
     * Get the uuid of the printer
     *
     * @return
     * @throws IOException
     */
    @Override
    public byte[] getUuid() throws IOException {
        // Clears earlier replies, sends the request and returns the raw reply bytes, or null when
        // nothing arrives within two seconds.
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        writeDataImmediately(new byte[]{});
        int len = 0;

        long endTime = SystemClock.elapsedRealtime() + 2000;
        // This branch only waits for a reply; the bytes it reads stay local and are not returned.
        if (reader == null) {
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
                    // continue
                }
            } while (endTime > SystemClock.elapsedRealtime());
        } else {
            // With a reader, the first appended bytes end the wait, and the reply is returned as
            // the buffer's contents.
            synchronized (lock) {
                while (byteArrayOutputStream.size() == 0 && endTime > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        // continue
                    }
                }
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
                    return byteArrayOutputStream.toByteArray();
                }
            }
        }
        return null;
    }

    /**
     * read data to printer.
     * <p>
     * The input stream must be opened and working when using
     * this method. Use {@link #openPort()} to get this done. If the port is not
     * already open, this method will throw an IOException.
     * </p>
     *
     * @param buf
     * @return
     * @throws IOException if an i/o error occurs or the port is not open
     */
    @Override
    public synchronized int readData(byte[] buf) throws IOException {
        // Reads straight from the stream and returns the count from InputStream.read, which is -1
        // at end of stream; an IOException is logged and rethrown.
        if (inputStream == null) {
            throw new IOException();
        }
        int numRead = 0;
        try {
            numRead = inputStream.read(buf);
            Log.e(TAG, "read length" + numRead + "");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "connection device is lost");
            throw e;
        }
        return numRead;
    }

    /**
     * close serial port
     * @return
     */
    @Override
    public synchronized boolean closePort() {
        // Returns false if closing any stream throws; the steps after that failure are then
        // skipped.
        boolean result = true;
        try {
            // Clearing the device and command means a later openPort must receive them again
            // through setCommand.
            mPrinterDevices = null;
            command = null;
            // The reader is stopped first and then interrupted, so it does not keep the shared
            // buffer busy while the streams close.
            if (reader != null) {
                reader.cancel();
                reader.interrupt();
                reader = null;
            }
            // Closing a ByteArrayOutputStream has no effect, so the buffer can still be used
            // afterwards.
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }
            // The stream is flushed first so that any data still buffered reaches the printer
            // before it closes.
            if (outputStream != null) {
                // All cache data is flushed before closing
                outputStream.flush();
                outputStream.close();
            }

            // Releases the device itself after both streams are closed.
            if (serialPortControl != null) {
                serialPortControl.close();
                serialPortControl = null;
            }

            // Clearing the flag stops any write loop still running at its next pass.
            isConn = false;

        } catch (IOException e) {
            // Close errors are logged and reported through the return value instead of being
            // thrown.
            Log.e(TAG, "Close the steam or serial port error!", e);
            result = false;
        }

        return result;
    }

}

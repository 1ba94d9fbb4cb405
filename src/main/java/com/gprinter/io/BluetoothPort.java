/*
 * Connects to a printer over a Bluetooth RFCOMM socket chosen by MAC address, then writes raw
 * command bytes and reads the printer's replies. openPort builds the socket, fills the inherited
 * input and output streams, probes the command language when none was given, and only then starts
 * an IoReader thread. While that reader runs, it appends every incoming chunk to the shared
 * byteArrayOutputStream under lock and wakes waiters. The query methods clear that buffer, send a
 * request, then wait on lock until bytes arrive or a time limit passes; without a reader they poll
 * the input stream every 100 ms instead. Connection events and received data reach
 * callbackListener on the UI thread through UIThreadManager.
 */
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import com.gprinter.utils.UIThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * 蓝牙连接、读写
 * 
 */
public class BluetoothPort extends PortManager {
	private static final String TAG = BluetoothPort.class.getSimpleName();
	private static final UUID SERIAL_PORT_SERVICE_CLASS_UUID = UUID.fromString("");

	private BluetoothAdapter mAdapter = null;
	private BluetoothDevice device;
	private BluetoothSocket mSocket;

	/**
	 * Byte count of the latest read by IoReader or readData; readData resets it to -1 so that
	 * "nothing available" reads as -1.
	 */
	private int len = -1;
	private List<CallbackListener> callbackListenerList = new ArrayList<>();
	private Command command = null;
	/**
	 * Reusable 128-byte chunk for IoReader; only the first len bytes of each read are copied out,
	 * because the next read overwrites the array.
	 */
	private byte[] buffer = new byte[128];
	/**
	 * Set only after a successful connect; cleared by write or read failures, by IoReader ending,
	 * and by closePort.
	 */
	private boolean isConn = false;
	private boolean isSafety = false;
	private IoReader reader = null;
	/**
	 * Guards byteArrayOutputStream and serves as the monitor that query methods wait on and
	 * IoReader notifies.
	 */
	private final Object lock = new Object();
	private PrinterDevices mPrinterDevices = null;
	/**
	 * Accumulates every reply chunk from IoReader until a query method resets it before its next
	 * request.
	 */
	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

	private CallbackListener callbackListener;
	private String macAddress;


	/**
	 * Copies the address, listener, preset command and secure-socket flag from the device
	 * settings; with a null argument all of them keep their defaults.
	 */
	public BluetoothPort(PrinterDevices printerDevices) {
		if (printerDevices != null) {
			mPrinterDevices = printerDevices;
			macAddress = printerDevices.getMacAddress();
			callbackListener = printerDevices.getCallbackListener();
			command = printerDevices.getCommand();
			isSafety = printerDevices.isSafety();
		}
	}
	/**
	 * Reports the cached flag only, so a dropped link shows as connected until a read or write
	 * fails.
	 */
	@Override
	public boolean getConnectStatus(){
		return isConn;
	}

	public void addCallBackListener(CallbackListener callbackListener) {
		callbackListenerList.add(callbackListener);
	}

	public void removeCallBackListener(CallbackListener callbackListener) {
		callbackListenerList.remove(callbackListener);
	}


	/**
	 * Returns true only after the socket is connected, a command language is known (or no listener
	 * exists), and the reader thread has started; every failure path posts onFailure except an
	 * unsupported adapter, which throws.
	 */
	@Override
	public boolean openPort() {
		LogUtils.e(TAG, "try to open connect printer");
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			throw new RuntimeException("The device does not support Bluetooth！");
		}

		// Android guidance is to stop discovery before connecting, since an ongoing scan slows the
		// RFCOMM connect.
		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}

		if (!mAdapter.isEnabled()) {
			LogUtils.e(TAG, "Bluetooth is not turned on...");
			setFailureListen();
			return false;
		}

		try {
			if (callbackListener != null) {
				UIThreadManager.onUIThread(new Runnable() {
					@Override
					public void run() {
						callbackListener.onConnecting();
					}
				});
			}

			if (BluetoothAdapter.checkBluetoothAddress(macAddress)) {
				device = mAdapter.getRemoteDevice(macAddress);
				mPrinterDevices.setBlueName(device.getName());
				// The secure socket needs an authenticated, encrypted link; the insecure variant
				// connects without pairing keys.
				if(isSafety){
					mSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_SERVICE_CLASS_UUID);
				}else{
					mSocket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_SERVICE_CLASS_UUID);
				}
				// Blocks until connected or throws IOException, which the catch below turns into
				// onFailure and a false result.
				mSocket.connect();
				inputStream = mSocket.getInputStream();
				outputStream = mSocket.getOutputStream();
				isConn = true;
				// Probing happens only when a listener exists and no command was preset; with no
				// listener the command stays as supplied, possibly null.
				if (callbackListener != null) {
					if (command == null) {
						UIThreadManager.onUIThread(new Runnable() {
							@Override
							public void run() {
								callbackListener.onCheckCommand();
							}
						});
						// Runs before the reader exists, so each getPrinterStatus call takes the
						// polling branch and reads the socket directly.
						checkPrinterCommand();
						// Probing found no language; checkPrinterCommand has already posted
						// onFailure, so only the socket is closed here.
						if (command == null) {
							mSocket.close();
							isConn = false;
							return false;
						}
					} else {
						setSuccessListen(command);
					}
				}
				// Started after probing so the reader thread cannot consume the probe replies.
				reader = new IoReader();
				reader.start();
				return true;
			} else {
				new RuntimeException("Bluetooth address is invalid");
				setFailureListen();
				return false;
			}
		} catch (IOException e1) {
			setFailureListen();
		}
		return false;
	}

	/**
	 * Tries ESC, then CPCL, then TSC, then ZPL; the first language whose status query returns
	 * something other than -1 is kept. Each attempt can wait about 2 s, so a silent printer costs
	 * about 8 s.
	 */
	private void checkPrinterCommand() throws IOException {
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
	 * Stores the language both here and on the device settings so later getters agree, then posts
	 * onSuccess.
	 */
	private void setSuccessListen(final Command command) {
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
	 * Returns false without writing when the socket or data is null; an empty array writes
	 * nothing, flushes and returns true. On IOException it marks the port disconnected, posts
	 * onDisconnect and rethrows.
	 */
	@Override
	public boolean writeDataImmediately(byte[] data) throws IOException {
		if (mSocket == null || outputStream == null) {
			return false;
		}

		if (data == null) {
			return false;
		}
		try {
			outputStream.write(data, 0, data.length);
			outputStream.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Exception occur while sending data immediately: ", e);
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

	@Override
	public PrinterDevices getPrinterDevices() {
		return mPrinterDevices;
	}

	/**
	 * The vector is cleared in the finally block whether the write succeeds or throws, so a caller
	 * cannot resend the same vector after a failure.
	 */
	@Override
	public boolean writeDataImmediately(Vector<Byte> data) throws IOException {
		if (mSocket == null || outputStream == null) {
			return false;
		}

		if (data == null) {
			return false;
		}
		try {
			Log.e(TAG, "send\r\n" + data.size() + "\t" + SDKUtils.bytesToHexString(SDKUtils.convertVectorByteToBytes(data)));
			outputStream.write(SDKUtils.convertVectorByteToBytes(data), 0, data.size());
			outputStream.flush();
		} catch (IOException e) {
			Log.e(TAG, "Exception occur while sending data to printer: ", e);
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
			data.clear();
		}
		return true;
	}

	/**
	 * Returns -1 for a null command or when no reply arrives within 2 s; otherwise
	 * PrinterState.resolveData interprets the raw reply for that language.
	 */
	@Override
	public int getPrinterStatus(Command command) throws IOException {
		if (command == null) {
			return -1;
		}
		// Clearing first keeps a stale reply from an earlier request from being read as this
		// request's answer.
		synchronized (lock) {
			if (byteArrayOutputStream.size() > 0) {
				byteArrayOutputStream.reset();
			}
		}

		byte[] data = null;
		int size = 0;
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
			case ZPL:
				writeDataImmediately("".getBytes());
				break;
			default:
				break;
		}
		long recive_time = 2 * 1000;
		long start = SystemClock.elapsedRealtime();
		long end = start + recive_time;

		// Polling branch: the array is sized once from the first available count, and the loop
		// stops as soon as one read returns bytes.
		if (reader == null) {
			do {
				if (inputStream != null && inputStream.available() > 0) {
					if (data == null) {
						data = new byte[inputStream.available()];
					}
					size = inputStream.read(data);
				}
				if (size > 0) {
					break;
				}
				try {
					Thread.sleep(100);
				}  catch (InterruptedException e) {

				}
			} while (end > SystemClock.elapsedRealtime());
		} else {
			synchronized (lock) {
				// ZPL always waits the full 2 s so that a reply split across several chunks is
				// gathered; the other languages stop as soon as IoReader's notifyAll shows a
				// non-empty buffer. Example: a reply arriving at 300 ms ends the wait at about 300
				// ms.
				if (command == Command.ZPL) {
					while (end > SystemClock.elapsedRealtime()) {
						try {
							lock.wait(1000);
						} catch (InterruptedException e) {
						}
					}
				} else {
					while (byteArrayOutputStream.size() == 0 && end > SystemClock.elapsedRealtime()) {
						try {
							lock.wait(500);
						} catch (InterruptedException e) {
						}
					}
				}
				if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
					size = byteArrayOutputStream.size();
					data = byteArrayOutputStream.toByteArray();
				}
			}
		}
		if (size > 0) {
			return PrinterState.resolveData(data, command);
		}
		return -1;
	}

	/**
	 * Sends a READ_INFO ID request and waits up to 3 s; with the reader running it returns every
	 * byte collected so far, and null if nothing arrived.
	 */
	@Override
	public byte[] getKey() throws IOException {
		synchronized (lock) {
			if (byteArrayOutputStream.size() > 0) {
				byteArrayOutputStream.reset();
			}
		}

		byte[] data = null;
		int size = 0;
		String string = "READ_INFO ID\r\n";
		data = string.getBytes("");
		writeDataImmediately(data);
		long recive_time = 3 * 1000;
		long start = SystemClock.elapsedRealtime();
		long end = start + recive_time;
		if (reader == null) {
			do {
				if (inputStream != null && inputStream.available() > 0) {
					data = new byte[inputStream.available()];
					size = inputStream.read(data);
				}
				if (size > 0) {
					return null;
				}
				try {
					Thread.sleep(100);
				}  catch (InterruptedException e) {

				}
			} while (end > SystemClock.elapsedRealtime());
		} else {
			synchronized (lock) {
				while (byteArrayOutputStream.size() == 0 && end > SystemClock.elapsedRealtime()) {
					try {
						lock.wait(500);
					} catch (InterruptedException e) {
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
	 * Follows the same reset, send and wait pattern as getKey with a 2 s window, returning the
	 * collected reply bytes or null.
	 */
	@Override
	public byte[] getUuid() throws IOException {
		synchronized (lock) {
			if (byteArrayOutputStream.size() > 0) {
				byteArrayOutputStream.reset();
			}
		}
		byte[] data = null;
		int size = 0;
		writeDataImmediately(new byte[]{});
		long recive_time = 2 * 1000;
		long start = SystemClock.elapsedRealtime();
		long end = start + recive_time;
		if (reader == null) {
			do {
				if (inputStream != null && inputStream.available() > 0) {
					data = new byte[inputStream.available()];
					size = inputStream.read(data);
				}
				if (size > 0) {
					return null;
				}
				try {
					Thread.sleep(100);
				}  catch (InterruptedException e) {

				}
			} while (end > SystemClock.elapsedRealtime());
		} else {
			synchronized (lock) {
				while (byteArrayOutputStream.size() == 0 && end > SystemClock.elapsedRealtime()) {
					try {
						lock.wait(500);
					} catch (InterruptedException e) {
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
	 * Reads one reply byte as a level: ASCII '0' to '5' map to 0 to 5, and any other byte is
	 * returned unsigned. Examples: 0x33 gives 3, 0x07 gives 7, 0xC8 gives 200. With no reply it
	 * returns -1.
	 */
	@Override
	public int getPower() throws IOException {
		synchronized (lock) {
			if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
				byteArrayOutputStream.reset();
			}
		}
		byte[] data = null;
		int size = 0;
		writeDataImmediately(new byte[]{});
		long recive_time = 2 * 1000;
		long start = SystemClock.elapsedRealtime();
		long end = start + recive_time;
		if (reader == null) {
			do {
				if (inputStream != null && inputStream.available() > 0) {
					// The array is allocated once, at the first non-zero available count, and its
					// existence alone ends the loop below.
					if(data==null){
						data = new byte[inputStream.available()];
					}
					inputStream.read(data);
				}
				if (data != null && data.length > 0) {
					break;
				}
				try {
					Thread.sleep(100);
				}  catch (InterruptedException e) {

				}
			} while (end > SystemClock.elapsedRealtime());
		} else {
			synchronized (lock) {
				while (byteArrayOutputStream.size() == 0 && end > SystemClock.elapsedRealtime()) {
					try {
						lock.wait(500);
					} catch (InterruptedException e) {
					}
				}
				// size is never changed in this method, so this condition reduces to the buffer
				// being non-empty.
				if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0 && size == 0) {
					data = byteArrayOutputStream.toByteArray();
				}
			}
		}
		if (data != null && data.length > 0) {
			if (data[0] == 0x30) {
				return 0;
			} else if (data[0] == 0x31) {
				return 1;
			} else if (data[0] == 0x32) {
				return 2;
			} else if (data[0] == 0x33) {
				return 3;
			} else if (data[0] == 0x34) {
				return 4;
			} else if (data[0] == 0x35) {
				return 5;
			} else {
				return data[0] & 0xff;
			}
		}
		return -1;
	}

	/**
	 * Returns an empty string for a null command, the reply text when any arrived, and null
	 * otherwise; ZPL matches no case and sends nothing.
	 */
	@Override
	public String getPrinterModel(Command command) throws IOException {
		if (command == null) {
			return "";
		}
		synchronized (lock) {
			if (byteArrayOutputStream.size() > 0) {
				byteArrayOutputStream.reset();
			}
		}

		byte[] data = null;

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
		long recive_time = 2 * 1000;
		long start = SystemClock.elapsedRealtime();
		long end = start + recive_time;
		// Both branches wait the full 2 s rather than stopping at the first chunk, so a model
		// string split across reads is complete.
		if (reader == null) {
			do {
				if (inputStream != null && inputStream.available() > 0) {
					if(data == null){
						data = new byte[inputStream.available()];
					}
					inputStream.read(data);
				}
				try {
					Thread.sleep(100);
				}  catch (InterruptedException e) {

				}
			} while (end > SystemClock.elapsedRealtime());
		} else {
			synchronized (lock) {
				while (end > SystemClock.elapsedRealtime()) {
					try {
						lock.wait(500);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		// The text comes from the shared buffer that IoReader fills, decoded with the platform
		// default charset by ByteArrayOutputStream.toString().
		if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 0) {
			LogUtils.e("model length" + byteArrayOutputStream.size());
			return byteArrayOutputStream.toString();
		}
		return null;
	}

	@Override
	public void setCommand(Command command) {
		this.command = command;
	}

	@Override
	public Command getCommand() {
		return command;
	}

	/**
	 * Background reader that feeds the shared buffer and the onReceive callback for as long as the
	 * socket stays open.
	 */
	class IoReader extends Thread {
		private boolean isRun = true;
		public IoReader() {
		}

		public void cancel() {
			isRun = false;
		}

		@Override
		public void run() {
			try {
				// cancel only clears this flag, while read blocks; closing the socket in closePort
				// makes read throw, which ends the loop through the catch below.
				while (isRun) {
					LogUtils.e(TAG, "");
					len = inputStream.read(buffer);
					LogUtils.e(TAG, "len..." + len);
					if (len > 0) {
						synchronized (lock) {
							// A copy is required because buffer is reused by the next read while
							// the callback may still be pending on the UI thread.
							final byte[] receive = SDKUtils.subBytes(buffer, 0, len);
							byteArrayOutputStream.write(receive);
							// Wakes every query method waiting on lock so it can re-check the
							// buffer size.
							lock.notifyAll();
							Thread.sleep(10);
							if (callbackListener != null) {
								UIThreadManager.onUIThread(new Runnable() {
									@Override
									public void run() {
										callbackListener.onReceive(receive);
									}
								});
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including the one caused by closing the socket, ends the thread
				// and is reported as a disconnect.
				isConn = false;
				if (callbackListener != null) {
					UIThreadManager.onUIThread(new Runnable() {
						@Override
						public void run() {
							LogUtils.e(TAG, "");
							callbackListener.onDisconnect();
						}
					});
				}
			}
		}
	}

	/**
	 * Returns a full-width strip starting at row top and cutHeight rows tall; Bitmap.createBitmap
	 * throws IllegalArgumentException if top plus cutHeight exceeds the height.
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, int top, int cutHeight) {
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		Log.e(String.valueOf(bmpW), String.valueOf(bmpH));
		return Bitmap.createBitmap(bitmap, 0, top, bmpW, cutHeight, null, false);
	}

	/**
	 * Renders each PDF page at the device width, encodes it with PDFUtils.drawEscPDF, and sends
	 * the pages in order, returning true after the last one and false when rendering yields null.
	 */
	@Override
	public boolean writePDFToEsc(File file, int devicewidth) throws Exception {
		Bitmap[] bitPhoto = PDFUtils.PDFToBitmap(file, devicewidth);
		if (bitPhoto == null) {
			return false;
		}
		for (int i = 0; i < bitPhoto.length; i++) {
			byte[] datas = PDFUtils.drawEscPDF(bitPhoto[i]);
			writeDataImmediately(datas);
			if (i == bitPhoto.length - 1) {
				return true;
			}
		}
		// Reached only when rendering produced zero pages.
		writeDataImmediately(new byte[]{});
		return false;
	}

	/**
	 * Renders the PDF to bitmaps and sends each page, or each strip of a page, as a separate TSC
	 * label with its own SIZE, GAP, cutter setting and image data.
	 */
	@Override
	public boolean writePDFToTsc(File file,int devicewidth, int distance, boolean cutpage, boolean isdpi200,boolean isTscLibCompression, int cutSize) throws Exception {
		if (file == null) {
			throw new Exception("File cannot be empty");
		}
		if (TextUtils.isEmpty(String.valueOf(devicewidth))) {
			throw new Exception("printWidth cannot be empty");
		}
		if (TextUtils.isEmpty(String.valueOf(distance))) {
			throw new Exception("gap cannot be empty");
		}
		if (TextUtils.isEmpty(String.valueOf(cutSize))) {
			throw new Exception("cutHeight cannot be empty");
		}
		Bitmap[] bitPhoto = PDFUtils.PDFToBitmap(file, devicewidth);
		if (bitPhoto == null) {
			return false;
		}
		// With a positive gap or a cut size of 0, each page becomes one label; otherwise each page
		// is split into cutSize-row strips printed with zero gap. Both operands are plain
		// comparisons, so the non-short-circuit OR behaves like ||.
		if (distance > 0 | cutSize == 0) {
			for (int i = 0; i < bitPhoto.length; i++) {
				// Pixels are divided by 8 dots per mm for 200 dpi and 12 otherwise. Example: a
				// 576-pixel-wide page at 200 dpi gives 72.
				String size = "\r\nSIZE " + bitPhoto[i].getWidth() / (isdpi200 ? 8 : 12) + "" + bitPhoto[i].getHeight() / (isdpi200 ? 8 : 12) + "";
				writeDataImmediately(size.getBytes(""));
				String GAP = "GAP " + distance + "" + "";
				// The cutter is switched on only for the last page, so the job is cut once at its
				// end.
				if (cutpage&&i==bitPhoto.length - 1) {
					writeDataImmediately("SET CUTTER 1\r\n".getBytes(""));
				} else {
					writeDataImmediately("SET CUTTER OFF\r\n".getBytes(""));
				}
				writeDataImmediately(GAP.getBytes(""));
				String cls = "" ;
				writeDataImmediately(cls.getBytes(""));
				// The flag selects between the drawTscPDFLib and drawTscPDF image encoders.
				if (isTscLibCompression) {
					byte[] datas = PDFUtils.drawTscPDFLib(bitPhoto[i]);
					writeDataImmediately(datas);
				} else {
					byte[] datas = PDFUtils.drawTscPDF(bitPhoto[i]);
					writeDataImmediately(datas);
				}
				String print = "";
				writeDataImmediately(print.getBytes(""));
				if (i == bitPhoto.length - 1) {
					return true;
				}
			}
		}else{
			for (int i = 0; i < bitPhoto.length; i++) {
				List<Bitmap> mlist = ImageCrop(bitPhoto[i], cutSize);
				for (int j = 0; j < mlist.size(); j++) {
					String size = "\r\nSIZE " + mlist.get(j).getWidth() / (isdpi200 ? 8 : 12) + "" + mlist.get(j).getHeight() / (isdpi200 ? 8 : 12) + "";
					writeDataImmediately(size.getBytes(""));
					String GAP = "GAP 0 mm,0 mm\r\n";
					// Only the final strip of the final page enables the cutter; every earlier
					// strip feeds on without cutting.
					if (cutpage&&j == mlist.size() - 1&&i==bitPhoto.length - 1) {
						writeDataImmediately("SET CUTTER 1\r\n".getBytes(""));
					} else {
						writeDataImmediately("SET CUTTER OFF\r\n".getBytes(""));
					}
					writeDataImmediately(GAP.getBytes(""));
					String cls = "";
					writeDataImmediately(cls.getBytes(""));

					if (isTscLibCompression) {
						byte[] datas = PDFUtils.drawTscPDFLib(mlist.get(j));
						writeDataImmediately(datas);
					} else {
						byte[] datas = PDFUtils.drawTscPDF(mlist.get(j));
						writeDataImmediately(datas);
					}

					String print = "";
					writeDataImmediately(print.getBytes(""));
				}
				if (i == bitPhoto.length - 1) {
					mlist.clear();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scales the bitmap to the device width, splits it into cutSize-row strips, and sends each
	 * strip as a zero-gap TSC label, returning true after the last strip.
	 */
	@Override
	public boolean writeBitmapToTsc(Bitmap bitmap, int deviceWidth, boolean cutpage, boolean isdpi200, boolean isTscLibCompression, int cutSize) throws Exception {
		if (bitmap == null) {
			throw new Exception("Bitmap cannot be empty");
		}
		if (TextUtils.isEmpty(String.valueOf(deviceWidth))) {
			throw new Exception("printWidth cannot be empty");
		}
		if (TextUtils.isEmpty(String.valueOf(cutSize))) {
			throw new Exception("cutHeight cannot be empty");
		}

		if (bitmap != null) {
			// Rounds the width up to a multiple of 8 so each raster row fills whole bytes, then
			// scales the height to keep the aspect ratio. Example: width 570 on a 1000x500 bitmap
			// gives newWidth 576 and newHeight 576*500/1000 = 288.
			int newWidth = (deviceWidth + 7) / 8 * 8;
			int newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();
			Log.d("BMP", "bmp.getWidth() " + bitmap.getWidth());
			Bitmap bmp1 = GpUtils.resizeImage(bitmap, newWidth, newHeight);
			List<Bitmap> mlist = ImageCrop(bmp1, cutSize);
			for (int j = 0; j < mlist.size(); j++) {
				String size = "\r\nSIZE " + mlist.get(j).getWidth() / (isdpi200 ? 8 : 12) + "" + mlist.get(j).getHeight() / (isdpi200 ? 8 : 12) + "";
				writeDataImmediately(size.getBytes(""));
				String GAP = "GAP 0 mm,0 mm\r\n";
				writeDataImmediately(GAP.getBytes(""));

				// Only the last strip switches the cutter on.
				if (cutpage&&j == mlist.size() - 1) {
					writeDataImmediately("SET CUTTER 1\r\n".getBytes(""));
				} else {
					writeDataImmediately("SET CUTTER OFF\r\n".getBytes(""));
				}

				String cls = "";
				writeDataImmediately(cls.getBytes(""));

				if (isTscLibCompression) {
					byte[] datas = PDFUtils.drawTscPDFLib(mlist.get(j));
					writeDataImmediately(datas);
				} else {
					byte[] datas = PDFUtils.drawTscPDF(mlist.get(j));
					writeDataImmediately(datas);
				}

				String print = "";
				writeDataImmediately(print.getBytes(""));
				if (j == mlist.size() - 1) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Splits the bitmap into full strips of photoheight rows followed by one shorter remainder
	 * strip. Example: height 1000 and photoheight 300 give strips at rows 0, 300 and 600, then a
	 * 100-row strip at row 900, for four pieces in total.
	 */
	public static List<Bitmap> ImageCrop(Bitmap bitmap, int photoheight) {
		List<Bitmap> list= new ArrayList<Bitmap>();
		// a cut height of 0 means no cut: the whole bitmap is one piece
		if (photoheight == 0) photoheight = bitmap.getHeight();
		int mw=bitmap.getHeight()%photoheight;
		for (int i=0;i<bitmap.getHeight()-bitmap.getHeight()%photoheight;i+=photoheight){
			list.add(cutBitmap(bitmap,i,photoheight));
		}
		if(mw>0){
			Bitmap cp=cutBitmap(bitmap,bitmap.getHeight()-bitmap.getHeight()%photoheight,bitmap.getHeight()%photoheight);
			list.add(cp);
		}
		return list;
	}

	/**
	 * Non-blocking read that fills bytes only when data is already available; otherwise it returns
	 * -1. It throws IOException when the port is not open, and marks the port disconnected if the
	 * read fails.
	 */
	@Override
	public int readData(final byte[] bytes) throws IOException {
		len = -1;
		if (mSocket == null || inputStream == null) {
			throw new IOException();
		}
		try {
			if (inputStream != null && inputStream.available() > 0) {
				len = inputStream.read(bytes);
				LogUtils.e(TAG, "printer data return : \t" + SDKUtils.bytesToHexString(bytes));
			}
			return len;
		} catch (IOException e) {
			Log.e(TAG, "BlueDevice connection device is lost");
			isConn = false;
			throw e;
		}
	}

	/**
	 * Synchronized so that concurrent closes do not interleave. The socket is closed before the
	 * streams, which also unblocks IoReader's pending read. If any close throws, the remaining
	 * steps are skipped and false is returned.
	 */
	@Override
	public synchronized boolean closePort() {
		try {
			mPrinterDevices = null;
			isConn = false;
			command = null;
			if (mAdapter != null) {
				mAdapter = null;
			}
			if (reader != null) {
				reader.cancel();
				reader.interrupt();
				reader = null;
			}
			if (mSocket != null) {
				mSocket.close();
			}
			if (device != null) {
				device = null;
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
			// With the address cleared, a later openPort on this instance fails the address check
			// and posts onFailure, so reconnecting needs a new instance.
			macAddress = null;
			LogUtils.e(TAG, "close success");
			return true;
		} catch (IOException e) {
			LogUtils.e(TAG, "close error" + e);
			return false;
		}
	}
}

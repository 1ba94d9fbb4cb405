/*
 * Reads one frame whose header is a fixed-width text number: lengthBytes bytes (8 by default) are
 * read, decoded, trimmed, stripped of leading padChar characters and parsed as the content length.
 * That length must lie between minPacketSize and maxPacketSize before the content array is
 * allocated, and the content is returned through decode, which gives back the raw bytes unless
 * overridden. A short read of either part raises ReceiveException, and end of stream raises
 * EOFException.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.io.BlockingInputStream;
import com.lornelix.commons.util.HexDump;

import java.io.EOFException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网络电文接收器，接收文本前导长度字段的电文
 */
public class NumberStringLenMessageReceiver implements Receiver {

	/** 日志记录 */
	protected final Log logger = LogFactory.getLog(getClass());

	/** 内容数据最小长度 */
	protected int minPacketSize = 0;

	/** 内容数据最大长度 */
	protected int maxPacketSize = 10 * 1024 * 1024;
	
	/**
	 * Header width; the header must fill it, so with the default 8 the text "00000012" strips to
	 * "12" and means 12 content bytes.
	 */
	protected int lengthBytes = 8;
	
	/**
	 * Only leading pad characters are removed, and a header made only of them keeps its last one,
	 * so "00000000" parses as 0.
	 */
	protected char padChar = '0';

	public int getMinPacketSize() {
		return minPacketSize;
	}

	public void setMinPacketSize(int minPacketSize) {
		this.minPacketSize = minPacketSize;
	}

	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	public void setMaxPacketSize(int maxPacketSize) {
		this.maxPacketSize = maxPacketSize;
	}

	public int getLengthBytes() {
		return lengthBytes;
	}

	public void setLengthBytes(int lengthBytes) {
		this.lengthBytes = lengthBytes;
	}

	public char getPadChar() {
		return padChar;
	}

	public void setPadChar(char padChar) {
		this.padChar = padChar;
	}

	@Override
	public Object receive(ServiceContext context, InputStream in) throws Exception {
		if (!(in instanceof BlockingInputStream)) {
			in = new BlockingInputStream(in);
		}

		byte[] len = new byte[lengthBytes];
		int count = in.read(len);
		if (count < 0) {
			throw new EOFException("连接已断开，没收到任何数据");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("收到数据" + count + "字节");
			String dump = HexDump.toHexString(len, 0, count);
			logger.debug("数据内容(HEX)[" + dump + "]");
			// The text view uses the platform default charset, like the length parse below.
			String asc = new String(len, 0, count);
			logger.debug("数据内容(ASC)[" + asc + "]");
		}
		if (count < len.length) {
			throw new ReceiveException("长度数据不足" + len.length + "字节");
		}
		// Decoded with the platform default charset, trimmed and stripped of leading pad characters;
		// non-numeric text throws NumberFormatException, and a signed value such as "-0000001" gives
		// a negative length that fails while minPacketSize is at least 0.
		int contLen = Integer.parseInt(stripPad(new String(len).trim()));
		if (contLen < minPacketSize) {
			throw new ReceiveException("内容数据太小:" + contLen + "字节");
		}
		if (contLen > maxPacketSize) {
			throw new ReceiveException("内容数据太大:" + contLen + "字节");
		}

		byte[] content = new byte[contLen];
		count = in.read(content);
		if (count < 0) {
			throw new EOFException("连接已断开");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("收到数据" + count + "字节");
			String dump = HexDump.toHexString(content, 0, count);
			logger.debug("数据内容(HEX)[" + dump + "]");
			String asc = new String(content, 0, count);
			logger.debug("数据内容(ASC)[" + asc + "]");
		}
		if (count < content.length) {
			throw new ReceiveException("内容数据不足" + contLen + "字节");
		}

		if (logger.isDebugEnabled()) {
			String dump = HexDump.toHexString(len, 0, len.length);
			dump += HexDump.toHexString(content, 0, content.length);
			logger.debug("完整报文(HEX)[" + dump + "]");
		}
		return decode(context, content);
	}

	/**
	 * 解报文内容
	 * 
	 * @param context
	 *            交易上下文
	 * @param buffer
	 *            内容数据
	 * @return 报文内容对象（byte[]），子类实现成其他对象
	 */
	protected Object decode(ServiceContext context, byte[] buffer) {
		return buffer;
	}

	/**
	 * Stops one character before the end so something is left for parseInt; text that is empty
	 * after trim stays empty and makes parseInt throw NumberFormatException.
	 */
	private String stripPad(String text) {
		int i = 0;
		while (i < text.length() - 1 && text.charAt(i) == padChar) {
			i++;
		}
		return text.substring(i);
	}

}

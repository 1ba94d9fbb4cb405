/*
 * Reads one frame from a stream: a 4-byte length header, then that many content bytes, returned
 * through decode as the raw array unless a subclass overrides it. The header goes through
 * IntegerUtil.littleEndianToInteger and must lie between minPacketSize and maxPacketSize before
 * the content array is allocated, so a large header value cannot force a large allocation. End of
 * stream before a part raises EOFException, while a short read of header or content raises
 * ReceiveException. Each instance has its own limits.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.io.BlockingInputStream;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.IntegerUtil;

import java.io.EOFException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网络电文接收器，接收LittleEndian前导整型长度字段的电文
 */
public class LittleEndianIntLenMessageReceiver implements Receiver {

	/** 日志记录 */
	protected final Log logger = LogFactory.getLog(getClass());

	/** 内容数据最小长度 */
	protected int minPacketSize = 0;

	/** 内容数据最大长度 */
	protected int maxPacketSize = 10 * 1024 * 1024;

	/**
	 * 取得内容数据最小长度
	 * 
	 * @return 内容数据最小长度
	 */
	public int getMinPacketSize() {
		return minPacketSize;
	}

	/**
	 * 设置内容数据最小长度
	 * 
	 * @param minPacketSize
	 *            内容数据最小长度
	 */
	public void setMinPacketSize(int minPacketSize) {
		this.minPacketSize = minPacketSize;
	}

	/**
	 * 取得内容数据最大长度
	 * 
	 * @return 内容数据最大长度
	 */
	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	/**
	 * 设置内容数据最大长度
	 * 
	 * @param maxPacketSize
	 *            内容数据最大长度
	 */
	public void setMaxPacketSize(int maxPacketSize) {
		// No cross-check with minPacketSize is made; the default limit is 10 * 1024 * 1024 =
		// 10,485,760 bytes.
		this.maxPacketSize = maxPacketSize;
	}

	@Override
	public Object receive(ServiceContext context, InputStream in) throws Exception {
		if (!(in instanceof BlockingInputStream)) {
			in = new BlockingInputStream(in);
		}

		byte[] len = new byte[4];
		// One read call per part; fewer bytes than requested is an error, not a reason to read
		// again.
		int count = in.read(len);
		if (count < 0) {
			throw new EOFException("连接已断开，没收到任何数据");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("收到数据" + count + "字节");
			String dump = HexDump.toHexString(len, 0, count);
			logger.debug("数据内容(HEX)[" + dump + "]");
		}
		if (count < len.length) {
			throw new ReceiveException("长度数据不足4字节");
		}
		int contLen = IntegerUtil.littleEndianToInteger(len);
		// A negative converted length is rejected here whenever minPacketSize is 0 or more.
		if (contLen < minPacketSize) {
			throw new ReceiveException("内容数据太小:" + contLen + "字节");
		}
		if (contLen > maxPacketSize) {
			throw new ReceiveException("内容数据太大:" + contLen + "字节");
		}

		// Example: a header giving 5 allocates 5 bytes, and a read that returns 3 ends in
		// ReceiveException below.
		byte[] content = new byte[contLen];
		count = in.read(content);
		if (count < 0) {
			throw new EOFException("连接已断开");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("收到数据" + count + "字节");
			String dump = HexDump.toHexString(content, 0, count);
			logger.debug("数据内容(HEX)[" + dump + "]");
		}
		if (count < content.length) {
			throw new ReceiveException("内容数据不足" + contLen + "字节");
		}

		if (logger.isDebugEnabled()) {
			String dump = HexDump.toHexString(len, 0, len.length);
			dump += HexDump.toHexString(content, 0, content.length);
			logger.debug("完整报文(HEX)[" + dump + "]");
		}
		// decode sees the content only; the header is dropped.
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

}

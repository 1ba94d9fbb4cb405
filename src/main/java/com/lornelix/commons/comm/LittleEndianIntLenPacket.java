/*
 * Same framing as the big-endian variant, but the four-byte length is written and decoded in
 * little-endian order. getBuffer prefixes content with its length. receive reads the length field,
 * bounds it, reads the content and stores it only when every check passes.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;
import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.io.BlockingInputStream;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.IntegerUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class LittleEndianIntLenPacket extends LengthFieldBasedPacket {

	@Override
	public byte[] getBuffer() {
		// The explicit ByteOrder makes writeInt put the low byte first; 3 content bytes give a
		// buffer sized 7.
		Buffer buffer = BufferUtils.buffer(ByteOrder.LITTLE_ENDIAN, content.length + 4);
		buffer.writeInt(content.length);
		buffer.writeBytes(content);
		return buffer.array();
	}

	@Override
	public void receive(InputStream in) throws IOException, MyException {
		if (!(in instanceof BlockingInputStream)) {
			in = new BlockingInputStream(in);
		}

		byte[] len = new byte[4];
		// A single read call; a short count is rejected below, not retried.
		int count = in.read(len);
		if (count < 0) {
			throw new EOFException("连接已断开，没收到任何数据");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("收到数据" + count + "字节");
			String dump = HexDump.toHexString(len, 0, count);
			logger.debug("数据内容(RAW)[" + dump + "]");
		}

		// Fewer than 4 bytes after a non-negative count means the stream ended inside the length
		// field.
		if (count < len.length) {
			throw new IllegalPacketFormatException("长度数据不足4字节");
		}

		int contLen = IntegerUtil.littleEndianToInteger(len);
		// Negative and oversized lengths share one check and one message; 10485760 is 10 × 1024 ×
		// 1024.
		if (contLen < 0 || contLen > 10485760) {
			throw new IllegalPacketFormatException("内容数据太大:" + contLen + "字节");
		}

		byte[] content = new byte[contLen];
		count = in.read(content);
		if (count < 0) {
			throw new EOFException("连接已断开");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("收到数据" + count + "字节");
			String dump = HexDump.toHexString(content, 0, count);
			logger.debug("数据内容(RAW)[" + dump + "]");
		}

		if (count < content.length) {
			throw new IllegalPacketFormatException("内容数据不足" + contLen + "字节");
		}

		// Set only after all checks, so a failed receive keeps the earlier content.
		this.content = content;
	} // receive
}

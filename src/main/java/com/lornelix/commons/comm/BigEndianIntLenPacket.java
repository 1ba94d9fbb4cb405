/*
 * Frames content behind a four-byte length field. getBuffer builds the frame from content. receive
 * reads the length field, validates it, then reads that many bytes, and replaces content only
 * after every check passes. Sending, sizing and body handling come from LengthFieldBasedPacket,
 * which calls back into these two methods.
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

public class BigEndianIntLenPacket extends LengthFieldBasedPacket {
	
	@Override
	public byte[] getBuffer() {
		// No byte order is passed here, while the little-endian sibling passes
		// ByteOrder.LITTLE_ENDIAN; for 3 content bytes the buffer is sized 7.
		Buffer buffer = BufferUtils.buffer(content.length + 4);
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
		// Only one read call is made; a short count is rejected below rather than retried.
		int count = in.read(len);
		if (count < 0) {
			throw new EOFException("连接已断开，没收到任何数据");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("收到数据" + count + "字节");
			String dump = HexDump.toHexString(len, 0, count);
			logger.debug("数据内容(RAW)[" + dump + "]");
		}

		// End of stream already gave -1 above, so a count of 1 to 3 here means a truncated length
		// field.
		if (count < len.length) {
			throw new IllegalPacketFormatException("长度数据不足4字节");
		}

		int contLen = IntegerUtil.bigEndianToInteger(len);
		// A length field with its top bit set decodes to a negative int and is refused before any
		// allocation.
		if (contLen < 0) {
			throw new IllegalPacketFormatException("长度数据无效:" + contLen);
		}
		// 10485760 is 10 × 1024 × 1024, so content is capped at 10 MiB before the array is
		// allocated.
		if (contLen > 10485760) {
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
		
		// Assigned last, so a failed receive leaves the previous content untouched.
		this.content = content;
	} // receive
}

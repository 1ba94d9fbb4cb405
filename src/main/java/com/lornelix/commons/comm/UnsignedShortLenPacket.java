/*
 * Frames content behind a two-byte length field. getBuffer writes the length with writeShort
 * before the content. receive reads two bytes, decodes them with ShortUtil, bounds the result,
 * then reads exactly that many content bytes and keeps them only if the full count arrived.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;
import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.io.BlockingInputStream;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.ShortUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class UnsignedShortLenPacket extends LengthFieldBasedPacket {

	@Override
	public byte[] getBuffer() {
		// The length field is two bytes, so 3 content bytes give a buffer sized 5.
		Buffer buffer = BufferUtils.buffer(content.length + 2);
		buffer.writeShort(content.length);
		buffer.writeBytes(content);
		return buffer.array();
	}

	@Override
	public void receive(InputStream in) throws IOException, MyException {
		if (!(in instanceof BlockingInputStream)) {
			in = new BlockingInputStream(in);
		}

		byte[] len = new byte[2];
		// One read call only; a count below 2 is treated as a format error, not retried.
		int count = in.read(len);
		if (count < 0) {
			throw new EOFException("连接已断开，没收到任何数据");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("收到数据" + count + "字节");
			String dump = HexDump.toHexString(len, 0, count);
			logger.debug("数据内容(RAW)[" + dump + "]");
		}

		if (count < len.length) {
			throw new IllegalPacketFormatException("长度数据不足2字节");
		}

		// There is no separate negative check here, unlike the int-length variants; only the upper
		// bound below guards the allocation.
		int contLen = ShortUtil.bigEndianToUnsignedShort(len);
		// 1048576 is 1024 × 1024, a 1 MiB ceiling on content.
		if (contLen > 1048576) {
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

		// Replaced only after both reads succeed, so a failed receive leaves the old content.
		this.content = content;
	} // receive
}

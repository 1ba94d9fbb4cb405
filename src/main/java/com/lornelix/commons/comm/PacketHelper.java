/*
 * Detects and strips a 33-byte block that begins with the marker "LRI", matched ignoring case,
 * inside a raw message. getTelHead copies that block out, and removeTelHead returns the message
 * with the block cut out. Both work at a caller-given offset or at the fixed offset 5. When the
 * marker is absent, getTelHead returns null and removeTelHead returns the input array itself.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.util.HexDump;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PacketHelper {
	private static final Log logger = LogFactory.getLog(PacketHelper.class);
	
	/**
	 * 获取缓冲池中TEL
	 * @param buf 完整报文，包含报文头
	 * @param offset 缓冲区偏移
	 * @return TEL LRIAPNAM 用户名 交易日期 TEL
	 */
	public static byte[] getTelHead(byte[] buf, int offset) {
		// Decodes three bytes with the platform default charset; buf needs offset + 3 bytes for
		// this test and offset + 33 once the marker matches, or the copy throws.
		String flag = new String(buf, offset, 3);
		if ("LRI".equalsIgnoreCase(flag)) {
			byte[] telHead = new byte[33];
			// The copied block includes the three marker bytes themselves.
			System.arraycopy(buf, offset, telHead, 0, telHead.length);
			return telHead;
		}
		return null;
	}
	
	/**
	 * 从8583原始报文中获取第2个包头
	 * @param buf 原始报文
	 * @return 第2个包头，不存在时返回null
	 */
	public static byte[] getTelHead(byte[] buf) {
		return getTelHead(buf, 5);
	}
	
	/**
	 * 移除8583原始报文中的第2个包头
	 * @param buf 完整报文，包含报文头
	 * @param offset 缓冲区偏移
	 * @return 移除第2个包头后的报文
	 */
	public static byte[] removeTelHead(byte[] buf, int offset) {
		String flag = new String(buf, offset, 3);
		if ("LRI".equalsIgnoreCase(flag)) {
			logger.debug("报文包含电话号码信息");
			Buffer buffer = BufferUtils.wrappedBuffer(buf);
			
			// For a 100-byte buf and offset 5 this keeps bytes 0 to 4, skips 5 to 37 and keeps the
			// remaining 62, giving 67 bytes.
			byte[] dataBefore = buffer.readBytes(offset);
			byte[] telHead = buffer.readBytes(33);
			if (logger.isDebugEnabled()) {
				logger.debug("TEL:" + HexDump.toHexString(telHead));
			}
			
			byte[] dataAfter = buffer.readBytes(buffer.readableBytes());
			buffer = BufferUtils.buffer(dataBefore.length + dataAfter.length);
			buffer.writeBytes(dataBefore);
			buffer.writeBytes(dataAfter);
			
			buf = buffer.data();
		} else {
			logger.info("报文不包含电话号码信息");
		}
		return buf;
	}
	
	/**
	 * 移除8583原始报文中的第2个包头
	 * @param buf 完整报文，不含报文头
	 * @return 移除第2个包头后的报文
	 */
	public static byte[] removeTelHead(byte[] buf) {
		// Same test as the offset overload, with the offset fixed at 5.
		String flag = new String(buf, 5, 3);
		if ("LRI".equalsIgnoreCase(flag)) {
			logger.debug("报文包含电话号码信息");
			Buffer buffer = BufferUtils.wrappedBuffer(buf);
			
			byte[] tpdu = buffer.readBytes(5);
			byte[] telHead = buffer.readBytes(33);
			if (logger.isDebugEnabled()) {
				logger.debug("TPDU:" + HexDump.toHexString(tpdu));
				logger.debug("TEL:" + HexDump.toHexString(telHead));
			}
			
			byte[] data = buffer.readBytes(buffer.readableBytes());
			buf = new byte[tpdu.length + data.length];
			// The five leading bytes and the remainder are joined with arraycopy instead of a
			// Buffer, giving a result 33 bytes shorter than the input.
			System.arraycopy(tpdu, 0, buf, 0, tpdu.length);
			System.arraycopy(data, 0, buf, tpdu.length, data.length);
		} else {
			logger.info("报文不包含电话号码信息");
		}
		return buf;
	}
}

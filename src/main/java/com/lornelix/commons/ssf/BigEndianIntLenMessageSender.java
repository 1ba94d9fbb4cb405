/*
 * Frames an outgoing object as a 4-byte int length followed by its content bytes and writes them
 * in one write call. encode returns null for null, passes byte arrays through, and turns anything
 * else into bytes with toString().getBytes() in the platform default charset. A null result writes
 * nothing and only logs a warning.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.util.HexDump;

import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网络电文发送器，数据将分为长度和内容，长度为整型(BigEndian)，内容转字节数组后决定
 */
public class BigEndianIntLenMessageSender implements Sender {

	/** 日志记录 */
	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public void send(ServiceContext context, OutputStream out, Object obj) throws Exception {
		byte[] content = encode(context, obj);
		if (content != null) {
			// Example: "abc" gives 3 content bytes and a buffer of 3 + 4 = 7, with the int 3
			// written before the content.
			Buffer buffer = BufferUtils.buffer(content.length + 4);
			buffer.writeInt(content.length);
			buffer.writeBytes(content);

			byte[] sendBuffer = buffer.array();

			if (logger.isDebugEnabled()) {
				int count = sendBuffer.length;
				logger.debug("发送数据" + count + "字节,含4字节长度");
				String dump = HexDump.toHexString(sendBuffer, 0, count);
				logger.debug("完整报文(HEX)[" + dump + "]");
			}

			out.write(sendBuffer);
		} else {
			logger.warn("数据为空");
		}
	}

	/**
	 * 组报文内容
	 * 
	 * @param context
	 *            交易上下文
	 * @param obj
	 *            报文内容对象
	 * @return 内容数据
	 */
	protected byte[] encode(ServiceContext context, Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof byte[]) {
			return (byte[]) obj;
		}
		return obj.toString().getBytes();
	}
}

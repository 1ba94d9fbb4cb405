/*
 * Frames an outgoing message as a fixed-width decimal length header followed by the payload bytes,
 * and writes the whole frame to the stream in one call. encode turns the object into bytes, and
 * send builds the header from the byte count of that result. Subclasses can override encode to
 * support other payload types without changing the framing.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.StringUtil;

import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NumberStringLenMessageSender implements Sender {
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Width of the length header in characters; with the default 8 and a 123-byte payload, the
	 * header is "00000123".
	 */
	protected int lengthBytes = 8;
	protected char padChar = '0';	
	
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

	public void send(ServiceContext context, OutputStream out, Object obj)
			throws Exception {

		byte[] content = encode(context, obj);
		// A null result from encode writes nothing to the stream and only logs a warning.
		if(content != null) {
			Buffer buffer = BufferUtils.buffer(lengthBytes + content.length);
			// The header counts payload bytes, not characters, so multi-byte text is measured
			// after encoding.
			String len = ""+content.length;
			len = StringUtil.leftPadToBytes(len, lengthBytes, padChar);
			buffer.writeString(len);
			buffer.writeBytes(content);
			byte[] sendBuffer = buffer.array();
			
			if (logger.isDebugEnabled()) {
				int count = sendBuffer.length;
				logger.debug("发送数据" + count + "字节,含" + lengthBytes
						+ "字节长度");

				String dump = HexDump.toHexString(sendBuffer, 0, count);
				logger.debug("完整报文(HEX)[" + dump + "]");
				String data = new String(sendBuffer);
				logger.debug("完整报文(ASC)[" + data + "]");
			}
			out.write(sendBuffer);
		} else {
			logger.warn("数据为空");
		}
	}
	
	/**
	 * Byte arrays pass through unchanged; any other object is sent as its toString encoded with
	 * the platform default charset.
	 */
	protected byte[] encode(ServiceContext context, Object obj) {
		if(obj == null) return null;
		if(obj instanceof byte[]) 
			return (byte[])obj;
		else return obj.toString().getBytes();
	}

}

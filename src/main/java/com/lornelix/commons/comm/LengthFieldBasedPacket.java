/*
 * Shared base for packets framed as a length field followed by content. Subclasses supply
 * getBuffer and receive, and this class routes send, sendBody, receiveBody and size through them.
 * The header is only stored and returned, never read or written here.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;
import com.lornelix.commons.util.HexDump;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基于长度的 Packet。<br>
 * 	报文格式：length -- content
 * 
 */
public abstract class LengthFieldBasedPacket implements Packet {
	protected PacketHeader header;
	/**
	 * Created from the runtime class, so each subclass logs under its own name.
	 */
	protected final Log logger = LogFactory.getLog(getClass());
	protected byte[] content = new byte[0];

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		// Null is stored as an empty array, so content set through here is never null when
		// getBuffer reads content.length.
		if (content != null) {
			this.content = content;
		} else {
			this.content = new byte[0];
		}
	}

	@Override
	public PacketHeader getHeader() {
		return header;
	}

	@Override
	public void receiveBody(InputStream in) throws IOException, MyException {
		// The body is the whole frame here: the length field is read as part of it and no header
		// is read.
		receive(in);
	}

	@Override
	public void send(OutputStream out) throws IOException {
		byte[] buffer = getBuffer();
		if (logger.isDebugEnabled()) {
			logger.debug("发送数据" + buffer.length + "字节");
			String dump = HexDump.toHexString(buffer);
			logger.debug("数据内容(RAW)[" + dump + "]");
		}
		// getBuffer runs again, so the bytes written are rebuilt from content rather than taken
		// from the logged array.
		out.write(getBuffer());
	}

	@Override
	public void sendBody(OutputStream out) throws IOException {
		send(out);
	}

	@Override
	public void setHeader(PacketHeader header) {
		this.header = header;
	}

	@Override
	public int size() {
		// Builds the full frame just to measure it: 3 content bytes behind a 4-byte length field
		// give 7.
		return getBuffer().length;
	}
}

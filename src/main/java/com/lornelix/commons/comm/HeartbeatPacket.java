/*
 * A Packet that only carries a byte array: getBuffer returns that array itself, size measures it,
 * and the stream methods are all no-ops, so nothing is read or written through receive or send.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;
import com.lornelix.commons.util.ArrayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeartbeatPacket implements Packet {
	/**
	 * Starts as an EmptyPacketHeader, so getHeader is non-null unless setHeader is given null.
	 */
	private PacketHeader header = new EmptyPacketHeader();
	private byte[] data = new byte[0];
	
	public HeartbeatPacket() {
	}
	
	public HeartbeatPacket(byte[] data) {
		this.data = data;
	}
	
	@Override
	public byte[] getBuffer() {
		return data;
	}

	@Override
	public PacketHeader getHeader() {
		return header;
	}
	
	@Override
	public void receive(InputStream in) throws IOException, MyException {
	}

	@Override
	public void receiveBody(InputStream in) throws IOException, MyException {
	}

	@Override
	public void send(OutputStream out) throws IOException {
	}

	@Override
	public void sendBody(OutputStream out) throws IOException {
	}
	
	@Override
	public void setHeader(PacketHeader header) {
		this.header = header;
	}
	
	@Override
	public int size() {
		return ArrayUtil.length(getBuffer());
	}
}

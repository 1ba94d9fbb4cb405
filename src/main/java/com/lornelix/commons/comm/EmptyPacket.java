/*
 * A Packet with no bytes at all: every read and write is a no-op, getBuffer yields a fresh
 * zero-length array and size is 0. getHeader returns null, so callers must handle a null header,
 * and setHeader discards its argument.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 空报文。<br>
 * 表示该报文不含包头和包体。
 * 
 */
public class EmptyPacket implements Packet {
	@Override
	public byte[] getBuffer() {
		return new byte[0];
	}

	@Override
	public PacketHeader getHeader() {
		return null;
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
	}

	@Override
	public int size() {
		return 0;
	}
}

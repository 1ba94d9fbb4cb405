/*
 * A PacketHeader that occupies no bytes: receive and send touch no stream, the body size stays 0
 * whatever setBodySize is given, and size and getBuffer both report zero length.
 */
package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 空包头。<br>
 * 表示该报头不存在。
 * 
 */
public class EmptyPacketHeader implements PacketHeader {
	@Override
	public int getBodySize() {
		return 0;
	}

	@Override
	public byte[] getBuffer() {
		return new byte[0];
	}

	@Override
	public void receive(InputStream in) throws IOException, MyException {
	}

	@Override
	public void send(OutputStream out) throws IOException {
	}

	@Override
	public void setBodySize(int size) {
	}

	@Override
	public int size() {
		return 0;
	}
}

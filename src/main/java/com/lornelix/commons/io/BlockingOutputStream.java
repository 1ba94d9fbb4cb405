/*
 * Wraps an output stream so each array write is passed through and then flushed at once, pushing
 * the bytes past any buffering below.
 */
package com.lornelix.commons.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

/**
 * <p>
 * 阻塞型socket输出流包装
 * </p>
 * 
 */
public class BlockingOutputStream extends FilterOutputStream
{

	public BlockingOutputStream(OutputStream out)
	{
		super(out);
	}

	@Override
	public void write(byte[] b, int offset, int len) throws IOException, SocketTimeoutException
	{
		out.write(b, offset, len);
		out.flush();
	}
}

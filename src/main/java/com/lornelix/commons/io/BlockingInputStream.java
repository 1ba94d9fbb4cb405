/*
 * Wraps a stream so an array read keeps reading from the underlying stream until the requested
 * length is filled or the stream ends, adding the bytes returned to count.
 */
package com.lornelix.commons.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * <p>
 * 阻塞型socket输入流包装
 * </p>
 * 
 */
public class BlockingInputStream extends FilterInputStream
{
	/**
	 * 已读取的字节数
	 */
	protected int count = 0;

	public int getCount()
	{
		return count;
	}
	public BlockingInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException, SocketTimeoutException
	{
		int left = len;
		while (left > 0)
		{
			int ret = in.read(b, off + len - left, left);
			if (ret < 0)
			{
				count += (len - left);
				// Returns -1 only when nothing was read; e.g. len=10 ending after 4 bytes returns
				// 4.
				if (len == left)
				{
					return ret;
				}
				else
				{
					return len - left;
				}
			}
			left -= ret;
		}
		count += len;
		return len;
	}

	@Override
	public long skip(long n) throws IOException, SocketTimeoutException
	{
		return in.skip(n);
	}
}

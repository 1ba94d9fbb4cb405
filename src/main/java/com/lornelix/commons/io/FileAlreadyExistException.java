/*
 * An IOException subtype that carries only an optional message and adds no fields or behaviour of
 * its own.
 */
package com.lornelix.commons.io;

import java.io.IOException;

/**
 * <p>
 * 文件存在异常
 * </p>
 * 
 */
public class FileAlreadyExistException extends IOException
{
	private static final long serialVersionUID = 7605341866717202502L;

	public FileAlreadyExistException()
	{
		super();
	}
	public FileAlreadyExistException(String s)
	{
		super(s);
	}
}

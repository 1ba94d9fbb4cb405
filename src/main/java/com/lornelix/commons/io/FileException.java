/*
 * Subclass of MyException that passes an optional message to its parent and adds no fields or
 * behaviour.
 */
package com.lornelix.commons.io;

import com.lornelix.commons.MyException;

/**
 * <p>
 * 文件操作异常基类
 * </p>
 * 
 */
public class FileException extends MyException
{
	private static final long serialVersionUID = -7204302025613941192L;

	public FileException()
	{
		super();
	}

	public FileException(String message)
	{
		super(message);
	}
}

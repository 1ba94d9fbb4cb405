/*
 * Console logger that prints each message with the current thread name and collects timestamped
 * lines in a shared buffer that can be appended to a fixed log file. Only logger(msg, true) and
 * saveLogger write the buffer out. The other two overloads clear it at once, so their lines, and
 * anything pending, never reach the file.
 */
package com.lornelix.utils;

import com.lornelix.trans.CcbTrans;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LoggUtils 
{
	private static String path = "d:\\appLog.log";
	private static StringBuffer value = new StringBuffer();
	private static int LVL =1;
	
	/** 打印日志到控制台，不写入文件 */
	public synchronized static void logger(String msg)
	{
		System.out.println(Thread.currentThread().getName()+"--:"+msg);
		// A null msg throws at trim.
		value.append(DateUtils.getCurDate("yyyy-MM-dd HH:mm:ss")).append(":").append(msg.trim()).append("\r\n");
		
		if (value.length() > 0)
		{
			value.setLength(0);
		}
	}
	
	/** 打印日志，flag为true时追加写入日志文件 */
	public synchronized static void logger(String msg, boolean flag)
	{
		System.out.println(Thread.currentThread().getName()+"--:"+msg);
		value.append(DateUtils.getCurDate("yyyy-MM-dd HH:mm:ss")).append(":").append(msg.trim()).append("\r\n");
		
		// With flag false the line stays buffered until the next flush.
		if (value.length() > 0 && flag)
		{
			write(value.toString());
			value.setLength(0);
		}
	}
	
	/** 打印日志到控制台，不写入文件，级别参数未使用 */
	public synchronized static void logger(String msg, int level)
	{
		int logLvl = CcbTrans.logLvl;
		System.out.println(Thread.currentThread().getName()+"--:"+msg);
		value.append(DateUtils.getCurDate("yyyy-MM-dd HH:mm:ss")).append(":").append(msg.trim()).append("\r\n");
		
		if (value.length() > 0)
		{
			value.setLength(0);
		}
	}
	
	public synchronized static void saveLogger()
	{
		if (value.length() > 0)
		{
			write(value.toString());
			value.setLength(0);
		}
	}
	
	
	private synchronized static boolean write(String content)
	{
		try 
		{ 
            // Seeking to the current length appends to the file, which "rw" creates if it is
            // absent. Content is written as UTF-8, and an IO failure is only printed and returns
            // false.
            RandomAccessFile randomFile = new RandomAccessFile(path, "rw"); 
            try
            {
            // 文件长度，字节数 
            long fileLength = randomFile.length(); 
            // 将写文件指针移到文件尾。 
            randomFile.seek(fileLength); 
            randomFile.write(content.getBytes("utf-8")); 
            }
            finally
            {
            randomFile.close();
            }
            return true;
        } 
		catch (IOException e) 
        { 
			e.printStackTrace();
        } 
		return false;
	}
}

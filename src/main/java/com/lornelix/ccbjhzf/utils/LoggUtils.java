/*
 * Collects timestamped log lines in a shared in-memory buffer and echoes each to standard output.
 * saveLogger appends the buffered text to a per-day file under external storage and then empties
 * the buffer, so lines are lost if saveLogger is never called.
 */
package com.lornelix.ccbjhzf.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 日志处理类
 */
public class LoggUtils {
	private static String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/mispos/ccbjhzf/logs/";
    private static StringBuffer value = new StringBuffer();
    private static int LVL = 1;

    /**
     * 记录打印日志
     * @Title: logger 
     * @param msg
     * @return void
     */
    public static void logger(String msg) {
    	System.out.println("TAG:" + msg);
    	// Each entry becomes "yyyy-MM-dd HH:mm:ss:" plus the trimmed message and CRLF; a null msg
    	// throws at trim.
    	value.append(DateUtils.getCurDate("yyyy-MM-dd HH:mm:ss")).append(":").append(msg.trim()).append("\r\n");
    }
    
    /**
     * 保存记录日志
     * @Title: saveLogger 
     * @return void
     */
    public static void saveLogger(){
    	if(value.length()>0){
    		write(value.toString());
    		// The buffer is cleared even when write returned false, so lines from a failed write
    		// are dropped.
    		value.setLength(0);
    	}
    }
    
	/**
	 * 日志文件生成等
	 * @Title: write
	 * @param content
	 * @return boolean
	 */
	private static boolean write(String content) {
		try {
			makeRootDirectory(path);
			// The file name includes the current day, so each day's entries go to their own file.
			String fileName = "jwlog"+DateUtils.getCurDate("yyyy-MM-dd")+".log";
		    String filePath = path+fileName;
			RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");
			try {
				long fileLength = randomFile.length();
				// Seeking to the current length makes each write an append; an existing file is
				// never overwritten.
				randomFile.seek(fileLength);
				randomFile.write(content.getBytes("utf-8"));
			} finally {
				// Closing in finally releases the file even when the write throws.
				randomFile.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 检查文件夹是否存在
	 * @Title: makeRootDirectory 
	 * @param filePath
	 * @return void
	 */
	private static void makeRootDirectory(String filePath){
		File file = null;
		file = new File(filePath);
		if (!file.exists()){
			file.mkdirs();
		}
	} 
}

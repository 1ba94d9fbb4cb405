package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 报头接口。
 * 
 */
public interface PacketHeader {
	/**
	 * 获取包体长度。
	 * 
	 * @return 包体长度
	 */
	int getBodySize();

	/**
	 * 获取报头的二进制字节数组。
	 * 
	 * @return 二进制字节数组
	 */
	byte[] getBuffer();

	/**
	 * 从输入流中读取报头。
	 * 
	 * @param in 输入流
	 * @throws IOException
	 *             如果读输入流发生异常，则抛出该异常
	 * @throws MyException
	 *             如果初始化发生异常，则抛出该异常
	 */
	void receive(InputStream in) throws IOException, MyException;

	/**
	 * 将报头写到输出流。
	 * 
	 * @param out
	 *            输出流
	 * @throws IOException
	 *             如果写输出流发生异常，则抛出该异常
	 */
	void send(OutputStream out) throws IOException;

	/**
	 * 设置包体长度。
	 * 
	 * @param size 包体长度
	 */
	void setBodySize(int size);
	
	/**
	 * 获取报头大小。
	 * <p>
	 * 注：如果报头为不定长，则需要接收后才能返回实际大小。
	 * </p>
	 * 
	 * @return 报头大小（单位：字节）
	 */
	int size();
}

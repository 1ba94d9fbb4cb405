package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 报文接口。
 * 
 */
public interface Packet {
	/**
	 * 获取报文（包括包头和包体）的二进制字节数组。
	 * 
	 * @return 二进制字节数组
	 */
	byte[] getBuffer();

	/**
	 * 获取该报文的报头。
	 * 
	 * @return 报头
	 */
	PacketHeader getHeader();

	/**
	 * 从输入流读取该报文（包括包头和包体）。
	 * <p>
	 * 内部完成初始化。
	 * </p>
	 * 
	 * @param in 输入流
	 * @throws IOException
	 *             如果读输入流发生异常，则抛出该异常
	 * @throws MyException
	 *             如果验证整个报文发生异常，则抛出该异常
	 */
	void receive(InputStream in) throws IOException, MyException;

	/**
	 * 从输入流读取该报文的包体。
	 * <p>
	 * 内部完成初始化。
	 * </p>
	 * 
	 * @param in 输入流
	 * @throws IOException
	 *             如果读输入流发生异常，则抛出该异常
	 * @throws MyException
	 *             如果验证包体发生异常，则抛出该异常
	 */
	void receiveBody(InputStream in) throws IOException, MyException;

	/**
	 * 将该报文（包括包头和包体）写到输出流。
	 * 
	 * @param out 输出流
	 * @throws IOException
	 *             如果写输出流发生异常，则抛出该异常
	 */
	void send(OutputStream out) throws IOException;

	/**
	 * 将该报文的包体写到输出流。
	 * 
	 * @param out 输出流
	 * @throws IOException
	 *             如果写输出流发生异常，则抛出该异常
	 */
	void sendBody(OutputStream out) throws IOException;

	/**
	 * 设置该报文的报头。
	 * 
	 * @param header 报头
	 */
	void setHeader(PacketHeader header);

	/**
	 * 获取该报文（包括包头和包体）大小。
	 * <p>
	 * 注：如果报头为不定长，则需要接收后才能返回实际大小。
	 * </p>
	 * 
	 * @return 报文大小（单位：字节）
	 */
	int size();
}

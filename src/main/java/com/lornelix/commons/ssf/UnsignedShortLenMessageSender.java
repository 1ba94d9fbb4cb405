/*
 * Writes a response as a 2-byte length prefix followed by the body, mirroring
 * UnsignedShortLenMessageReceiver. Heartbeats with no payload become two zero bytes, which the
 * receiver recognises as a heartbeat. Other objects go through encode. A null result is only
 * logged as a warning, and nothing is written.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.buffer.Buffer;
import com.lornelix.commons.buffer.BufferUtils;
import com.lornelix.commons.comm.HeartbeatPacket;
import com.lornelix.commons.util.HexDump;

import java.io.OutputStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UnsignedShortLenMessageSender implements Sender{
	protected final Log logger = LogFactory.getLog(getClass());

	public void send(ServiceContext context,OutputStream out,Object obj) throws Exception{
		if(obj instanceof HeartbeatPacket){
			byte[] data=((HeartbeatPacket)obj).getBuffer();
			if(ArrayUtils.isEmpty(data)){
				// Two zero bytes act as an empty heartbeat frame.
				out.write(new byte[2]);
				out.flush();
			}
			else {
				Buffer buffer=BufferUtils.buffer(data.length+2);
				buffer.writeShort(data.length);//发送内容的长度
				buffer.writeBytes(data);//数据
				out.write(buffer.array());
				out.flush();
			}
			return;
		}
		
		byte[] content=encode(context,obj);
		if(content!=null){
			// Bodies over 65535 bytes cannot fit the 2-byte length, so they are refused before
			// anything is written.
			if(content.length>0xFFFF){
				throw new IllegalArgumentException("encoded length "+content.length+" exceeds 65535 bytes");
			}
			//首先写入长度数据
			Buffer buffer=BufferUtils.buffer(content.length+2);
			buffer.writeShort(content.length);//发送内容的长度
			buffer.writeBytes(content);//包体
			byte[] sendBuffer=buffer.array();
			if(logger.isDebugEnabled()){
				int count=sendBuffer.length;
				logger.debug("发送数据"+count+"字节,含2字节长度");
				String dump=HexDump.toHexString(sendBuffer, 0, count);
				logger.debug("完整报文(HEX)["+dump+"]");
			}
			out.write(sendBuffer);
		}
		else {
			logger.warn("数据为空");
		}
	}
	
	/**
	 * 编码
	 * 
	 * @param context 接收报文的上下文环境
	 * @param obj 要编码的对象
	 * @return 编码后的字节数据
	 */
	protected byte[] encode(ServiceContext context,Object obj){
		if(obj==null){
			return null;
		}
		else if(obj instanceof byte[]){
			return (byte[])obj;
		}
		else {
			// String.getBytes() without an argument uses the platform default charset.
			return obj.toString().getBytes();
		}
	}
}

/*
 * Reads one frame made of a 2-byte length prefix followed by that many content bytes. A length of
 * all-zero bytes becomes a HeartbeatPacket. Short reads, end of stream, or a length outside the
 * min/max bounds raise an exception before decode sees any data.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.comm.HeartbeatPacket;
import com.lornelix.commons.io.BlockingInputStream;
import com.lornelix.commons.util.HexDump;
import com.lornelix.commons.util.ShortUtil;

import java.io.EOFException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用无符号2字节为长度报文的接收器
 * 
 */
public class UnsignedShortLenMessageReceiver implements Receiver{
	protected final Log logger = LogFactory.getLog(getClass());
	/**
	 * Inclusive lower bound on the declared content length; 0 admits every length.
	 */
	protected int minPacketSize=0;
	/**
	 * Inclusive upper bound, checked before the content array is allocated.
	 */
	protected int maxPacketSize=1024*1024*5;//5M
	
	public int getMinPacketSize() {
		return minPacketSize;
	}

	public void setMinPacketSize(int minPacketSize) {
		this.minPacketSize = minPacketSize;
	}

	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	public void setMaxPacketSize(int maxPacketSize) {
		this.maxPacketSize = maxPacketSize;
	}

	public Object receive(ServiceContext context,InputStream in) throws Exception{
		if(!(in instanceof BlockingInputStream)){
			//用BlockingInputStream目的是为了防止只收取了一部分，就以为全部收齐了。
			in=new BlockingInputStream(in);
		}
		byte[] len=new byte[2];
		int count=in.read(len);
		// A negative count means the stream ended before any byte arrived.
		if(count<0){
			throw new EOFException("连接已断开，没收到任何数据");
		}

		//心跳包的处理：两字节长度全为0时当成心跳包。
		//服务端如果认为是心跳包的话，只需要维持tcp窗口不断，而不多做任何操作就可以了
		if((count==2)&&(Arrays.equals(len, new byte[2]))){
	    	return new HeartbeatPacket();
	    }

		if(logger.isDebugEnabled()){
			logger.debug("收到数据"+count+"字节");
			String dump=HexDump.toHexString(len, 0, count);
			logger.debug("数据内容(HEX)["+dump+"]");
		}
		if(count<len.length){
			//长度上的数据不足，没必要再收取内容了，这串长度获取无效
			throw new ReceiveException("长度数据不足2字节");
		}
		int contLen=ShortUtil.bigEndianToUnsignedShort(len);
		// For example, with minPacketSize 10 a declared length of 4 is rejected here without
		// reading the content.
		if(contLen<minPacketSize){
			throw new ReceiveException("内容数据太小:"+contLen+"字节");
		}
		else if(contLen>maxPacketSize){
			throw new ReceiveException("内容数据太大:"+contLen+"字节");
		}
		
		byte[] content=new byte[contLen];
		count=in.read(content);
		if(count<0){
			throw new EOFException("连接已断开");
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("收到数据"+count+"字节");
			String dump=HexDump.toHexString(content, 0, count);
			logger.debug("数据内容(HEX)["+dump+"]");
		}
		// A partial body is rejected rather than passed on truncated.
		if(count<content.length){
			//没有读取到足够的内容数据
			throw new ReceiveException("内容数据不足"+contLen+"字节");
		}
		
		if(logger.isDebugEnabled()){
			String dump=HexDump.toHexString(len, 0, len.length);
			dump+=HexDump.toHexString(content, 0, content.length);
			logger.debug("完整报文(HEX)["+dump+"]");
		}
		
		return decode(context,content);
	}
	
	/**
	 * 把接收到的数据内容转换成为对象。
	 * 
	 * @param context 接收报文的上下文环境
	 * @param buffer 接收到的数据内容
	 * @return 转换后的对象
	 */
	protected Object decode(ServiceContext context,byte[] buffer){
		// Subclasses override this to turn the raw body into a message object.
		return buffer;//默认不转换了，直接返回了。本框架不应该在这里做太多的处理。
	}

}

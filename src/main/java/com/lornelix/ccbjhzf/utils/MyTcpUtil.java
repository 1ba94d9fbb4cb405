package com.lornelix.ccbjhzf.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 自定义TCP通讯库
 */
public class MyTcpUtil {

	/**
	 * Each instance holds one socket. initTcpClient must run before any send or receive.
	 */
	OutputStream output = null;
	Socket clientSocket = null;
	InputStream input = null;

	/**
	 * 初始化TCP客户端
	 * @Title: initTcpClient
	 * @param serverIp
	 * @param port
	 * @return
	 * @throws IOException
	 * @return boolean
	 */
	public boolean initTcpClient(String serverIp, int port) throws IOException {
		clientSocket = new Socket();
		SocketAddress socketAddress = new InetSocketAddress(serverIp, port);
		// The connect timeout is fixed at 10000 ms.
		clientSocket.connect(socketAddress, 10000);
		return true;
	}
	
	
	/**
	 * 初始化TCP客户端
	 * @Title: initTcpClient
	 * @param serverIp IP地址
	 * @param port 端口号
	 * @param timeOut 超时时间（ms）
	 * @return
	 * @throws IOException
	 * @return boolean
	 */
	public boolean initTcpClient(String serverIp, int port,int timeOut) throws IOException {
		clientSocket = new Socket();
		SocketAddress socketAddress = new InetSocketAddress(serverIp, port);
		// timeOut is in milliseconds. 0 waits without limit.
		clientSocket.connect(socketAddress, timeOut);
		return true;
	}

	
	/**
	 * 发送数据
	 * @Title: tcpSend
	 * @param buff 发送的内容
	 * @param len 发送的长度
	 * @throws IOException
	 * @return void
	 */
	public void tcpSend(byte[] buff, int len) throws IOException {
		clientSocket.setTcpNoDelay(true);
		output = clientSocket.getOutputStream();
		// The log shows all of buff even when len is smaller.
		LoggUtils.logger("发送数据:"+CommonConvert.bytes2HexString(buff));
		output.write(buff, 0, len);
		output.flush();
	}

	/**
	 * 发送数据带报文头
	 * @Title: tcpSendAddLength
	 * @param buff
	 * @param len
	 * @throws IOException
	 * @return void
	 */
	public void tcpSendAddLength(byte[] buff, int len) throws IOException {
		// The 2-byte length header goes out as its own write before the body. For len 300 the
		// header is "012C", which becomes bytes 0x01 0x2C.
		tcpSend(CommonConvert.hexStringToByte(calcLenght(len)), 2);
		clientSocket.setTcpNoDelay(true);
		output = clientSocket.getOutputStream();
		LoggUtils.logger("发送数据:"+CommonConvert.bytes2HexString(buff));
		output.write(buff, 0, len);
		output.flush();
	}

	
	/**
	 * 发送并接收数据
	 * @Title: tcpSendRecv
	 * @param buff 发送的内容
	 * @param len 发送数据的长度
	 * @param timeOut 接收超时时间，ms
	 * @return
	 * @throws IOException
	 * @return byte[] 接收后的数据
	 */
	public byte[] tcpSendRecv(byte[] buff, int len,int timeOut) throws IOException {
		StringBuilder builder = new StringBuilder(CommonConvert.bytes2HexString(buff));
		clientSocket.setTcpNoDelay(true);
		output = clientSocket.getOutputStream();
		LoggUtils.logger("发送数据:"+builder.toString());
		// Exactly len bytes are written. The reply is expected to carry a 2-byte length header.
		output.write(CommonConvert.hexStringToByte(builder.toString()), 0, len);
		output.flush();
		
		return tcpRecvAddLength(timeOut);
	}
	
	
	/**
	 * 发送并接收数据，数据带长度
	 * @Title: tcpSendRecvAddLength
	 * @param buff 发送的内容
	 * @param len 发送数据的长度
	 * @param timeOut 接收超时时间，ms
	 * @return
	 * @throws IOException
	 * @return byte[] 接收后的数据
	 */
	public byte[] tcpSendRecvAddLength(byte[] buff, int len,int timeOut) throws IOException {
		StringBuilder builder = new StringBuilder(CommonConvert.bytes2HexString(buff));
		// The header's hex digits are prepended, so len+2 bytes are written.
		builder.insert(0, calcLenght(len));
		clientSocket.setTcpNoDelay(true);
		output = clientSocket.getOutputStream();
		LoggUtils.logger("发送数据:"+builder.toString());
		output.write(CommonConvert.hexStringToByte(builder.toString()), 0, len+2);
		output.flush();
		return tcpRecvAddLength(timeOut);
	}
	
	
	/**
	 * 接收数据
	 * @Title: tcpRecv
	 * @param buff
	 * @param recvlen
	 * @param timeOut
	 * @return
	 * @throws IOException
	 * @return int
	 */
	public int tcpRecv(byte[] buff, int recvlen,int timeOut) throws IOException {
		int len = 0;
		int allLen = 0;
		byte[] b = new byte[recvlen];
		String str = null;
		// The timeout applies to each read call, not to the whole receive. When it expires,
		// SocketTimeoutException is thrown.
		clientSocket.setSoTimeout(timeOut);
		input = clientSocket.getInputStream();
		StringBuilder sBuffer = new StringBuilder();
		// 只读取剩余长度，避免越界及读走后续报文
		while ((len = input.read(b, 0, recvlen - allLen)) != -1) {
			allLen += len;
			// Each chunk is copied into buff at the offset where the previous chunk ended.
			ByteUtils.memcpy(buff,(allLen-len),b,0,len);
			str = new String(b, 0, len, "GBK");
			sBuffer.append(str);
			if(allLen == recvlen){
				break;
			}
		}
		LoggUtils.logger("接收数据:"+CommonConvert.bytes2HexString(buff));
		// The count is below recvlen if the peer closed early. With recvlen 0 it returns 0 at
		// once.
		return allLen;
	}
	
	
	/**
	 * 接收报文包含长度
	 * @Title: tcpRecvAddLength
	 * @param timeOut 通讯超时时间（单位：ms）
	 * @return
	 * @throws IOException
	 * @return byte[]
	 */
	public byte[] tcpRecvAddLength(int timeOut) throws IOException{
		byte[] recvLen = new byte[2];
		byte[] recvData = null;
		int iRecvLen = 0;
		// A short header gives null rather than an exception. A timeout still throws.
		int ret = tcpRecv(recvLen, 2,timeOut);
		if(ret != 2){
			LoggUtils.logger("接收数据长度出错: Len:"+ret);
			return null;
		}
		
		// A header of zero gives an empty array as a successful result.
		iRecvLen = calcLenght(recvLen);
		recvData = new byte[iRecvLen];
		ret = tcpRecv(recvData, iRecvLen,timeOut);
		if(ret == iRecvLen){
			LoggUtils.logger("recv success!");
			return recvData;
		}else{
			LoggUtils.logger("recv error! 实际接收长度为:"+ret);
			return null;
		}
	}
	
	/**
	 * 关闭SOCKE
	 * @Title: closeSocke
	 * @return void
	 */
	public void closeSocke(){
		try {
			// Closing the socket also closes its streams, so the stream closes that follow have no
			// further effect.
			if(clientSocket != null && !clientSocket.isClosed()){
				clientSocket.close();
			}
			if(input != null){
				input.close();
				input = null;
			}
			if(output != null){
				output.close();
				output = null;
			}
			if(clientSocket != null){
				LoggUtils.logger("closeSocke:"+clientSocket.isClosed());
			}
			// After this, initTcpClient must run again before the next send.
			clientSocket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算报文长度,返回报文16进制类型 高位在前，低位在后
	 * @Title: calcLenght
	 * @param len
	 * @return
	 * @return String
	 */
	private String calcLenght(int len){
		// Hex digits are produced least significant first, then reversed. Digits above 9 become
		// uppercase letters (65 is 'A'). For 300: C, 2, 1 reverses to "12C", padded to "012C". The
		// range fits two bytes, 0 to 65535.
		StringBuilder builder = new StringBuilder();
		while(len>0){
			int i = len/16;
			int j = (len-i*16);
			len = i;
			if(j>9){
				j = j-10+65;
				builder.append((char)(byte)j);
			}else{
				builder.append(""+j);
			}
		}
		builder.reverse();
		String tmp = StringUtils.FillStr(builder.toString(), '0', 4);
		LoggUtils.logger("计算的长度:"+tmp);
		return tmp;
	}
	
	/**
	 * 根据高在前，低在后的16进制，解析成长度数值
	 * @Title: calcLenght
	 * @param recvLen 接收到的数据
	 * @return
	 * @return int
	 */
	private int calcLenght(byte[] recvLen){
		// Reversing puts the digit for 16^i at index i. A letter maps to "1" plus a digit, so 'C'
		// becomes "12". For "012C": 12 + 2*16 + 1*256 = 300. Digits must be uppercase.
		String strLen = CommonConvert.bytes2HexString(recvLen);
		strLen = new StringBuilder(strLen).reverse().toString();
		int iLen = 0;
		for(int i = 0; i<strLen.length();i++){
			char tmp = strLen.charAt(i);
			String str = "";
			if(tmp>'9'){
				tmp = (char) ((tmp-65)+48);
				str = "1";
			}
			str += tmp;
			iLen += Integer.parseInt(str)*Math.pow(16, i);
		}
		LoggUtils.logger("计算的长度:"+iLen);
		return iLen;
	}
}

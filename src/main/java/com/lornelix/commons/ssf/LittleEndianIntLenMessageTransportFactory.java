/*
 * Hands out a new little-endian receiver and sender on each call, ignoring the context argument.
 */
package com.lornelix.commons.ssf;

/**
 * 提供通过LittleEndian前导整型长度字段的电文的网络电文接收器/发送器
 */
public class LittleEndianIntLenMessageTransportFactory implements TransportFactory {
	@Override
	public Receiver getReceiver(ServiceContext context) {
		return new LittleEndianIntLenMessageReceiver();
	}

	@Override
	public Sender getSender(ServiceContext context) {
		return new LittleEndianIntLenMessageSender();
	}

}

/*
 * Pairs the big-endian length-prefixed receiver and sender; each call builds a new instance, so
 * size limits set on one receiver do not carry over, and the context is not used.
 */
package com.lornelix.commons.ssf;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 提供通过BigEndian前导整型长度字段的电文的网络电文接收器/发送器
 */
public class BigEndianIntLenMessageTransportFactory implements TransportFactory {
	/** 日志记录 */
	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public Receiver getReceiver(ServiceContext context) {
		return new BigEndianIntLenMessageReceiver();
	}

	@Override
	public Sender getSender(ServiceContext context) {
		return new BigEndianIntLenMessageSender();
	}

}

/*
 * Gives callers a new length-prefixed receiver and sender on each call, without using the context.
 */
package com.lornelix.commons.ssf;

public class NumberStringLenMessageTransportFactory implements TransportFactory {
	public Receiver getReceiver(ServiceContext context) {
		return new NumberStringLenMessageReceiver();
	}

	public Sender getSender(ServiceContext context) {
		return new NumberStringLenMessageSender();
	}
}

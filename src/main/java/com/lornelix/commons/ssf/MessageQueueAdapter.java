/*
 * Base class whose six queue methods all throw UnsupportedOperationException, so a subclass
 * overrides only the operations it supports and any other call fails at run time. It also gives
 * subclasses a logger named after the concrete class.
 */
package com.lornelix.commons.ssf;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MessageQueueAdapter implements MessageQueue {
	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public Message receive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Message receive(int millis) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Message receive(String selector) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Message receive(String selector, int millis) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean send(Message obj) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean send(Message obj, int millis) {
		throw new UnsupportedOperationException();
	}
}

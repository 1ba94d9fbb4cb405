/*
 * Contract for reading one message object from a connection's input stream.
 */
package com.lornelix.commons.ssf;

import java.io.InputStream;

/**
 * 数据接收器
 */
public interface Receiver {
	Object receive(ServiceContext context, InputStream in)
			throws Exception;
}

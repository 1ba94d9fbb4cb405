/*
 * Contract for writing one message object to a connection's output stream.
 */
package com.lornelix.commons.ssf;

import java.io.OutputStream;

/**
 * 数据发送器
 */
public interface Sender {
	void send(ServiceContext context, OutputStream out,
			Object obj) throws Exception;
	
}

/*
 * Supplies unframed string transport. The sender writes a String's bytes as they are, and the
 * receiver returns whatever bytes are available as one String. Without a length or delimiter, one
 * receive can return part of a message or several messages joined.
 */
package com.lornelix.commons.ssf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 字符串发送器接收器的工厂
 */
public class StringMessageTransportFactory implements TransportFactory {
	public Receiver getReceiver(ServiceContext context) {
		return new StringMessageReceiver();
	}

	public Sender getSender(ServiceContext context) {
		return new StringMessageSender();
	}

	private class StringMessageSender implements Sender {
		public void send(ServiceContext context, OutputStream out, Object obj) throws IOException {
			// Objects that are not Strings are not written and raise no error.
			if(obj instanceof String) {
				out.write(((String)obj).getBytes());
			}
		}
	}
	
	private class StringMessageReceiver implements Receiver {
		public Object receive(ServiceContext context, InputStream in)
				throws IOException, ReceiveException {
			int timeout = context.getService().getReadTimeout();
			int timer = 0;
			// Polls once a second until bytes arrive or the service read timeout passes; a 2500 ms
			// timeout allows three sleeps, so the wait is 3 seconds.
			while (in.available() <= 0 && timer < timeout) {
				try {timer += 1000;
					Thread.sleep(1000);		
				} catch (Exception ex) {
				}
			}
			if (in.available() <= 0) {
				throw new ReceiveException("没有数据");
			}
			// Reads only what is buffered at this moment, in a single read call.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			
			return new String(buffer);
		}

	}
}

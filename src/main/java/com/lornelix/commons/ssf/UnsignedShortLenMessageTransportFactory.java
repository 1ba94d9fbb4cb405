/*
 * Creates a new UnsignedShortLenMessageReceiver or UnsignedShortLenMessageSender on each call. The
 * context is not used, so no codec state is shared between requests.
 */
package com.lornelix.commons.ssf;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UnsignedShortLenMessageTransportFactory implements TransportFactory{
	protected final Log logger = LogFactory.getLog(getClass());

	public Receiver getReceiver(ServiceContext context){
		return new UnsignedShortLenMessageReceiver();
	}
	
	public Sender getSender(ServiceContext context){
		return new UnsignedShortLenMessageSender();
	}

}

/*
 * Supplies the Receiver and Sender a service uses for a context.
 */
package com.lornelix.commons.ssf;

public interface TransportFactory {
	
	public Receiver getReceiver(ServiceContext context);
	
	public Sender getSender(ServiceContext context);

}

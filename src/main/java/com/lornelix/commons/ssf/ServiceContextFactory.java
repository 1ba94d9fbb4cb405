/*
 * Builds a service context for either a server-side acceptor or a client-side receive worker.
 */
package com.lornelix.commons.ssf;

/**
 * 服务上下文工厂
 */
public interface ServiceContextFactory {
	ServiceContext getServiceContext(TcpAcceptor acceptor);
	
	ServiceContext getServiceContext(TcpClientRecvWorker worker);
}

/*
 * Gives a new ServiceContext on each call, for acceptors and client workers alike, ignoring the
 * argument.
 */
package com.lornelix.commons.ssf;

/**
 * 默认服务上下文工厂
 */
public class DefaultServiceContextFactory implements ServiceContextFactory {

	@Override
	public ServiceContext getServiceContext(TcpAcceptor acceptor) {
		return new ServiceContext();
	}

	@Override
	public ServiceContext getServiceContext(TcpClientRecvWorker worker) {
		return new ServiceContext();
	}

}

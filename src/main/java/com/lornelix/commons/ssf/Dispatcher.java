package com.lornelix.commons.ssf;

/**
 * 服务分发器
 */
public interface Dispatcher {
	/**
	 * 分发交易
	 * 
	 * @param context
	 *            交易总控
	 * @return 交易处理器
	 */
	public Handler dispatch(ServiceContext context);
}

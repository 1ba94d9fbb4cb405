package com.lornelix.commons.ssf;

/**
 * 交易处理器
 */
public interface Handler {
	/**
	 * 处理交易
	 * 
	 * @param context
	 *            交易总控
	 * @return 交易返回
	 * @throws Exception
	 *             交易处理异常
	 */
	public Object handle(ServiceContext context) throws Exception;
}

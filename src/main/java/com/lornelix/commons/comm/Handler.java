package com.lornelix.commons.comm;

import com.lornelix.commons.MyException;

/**
 * HandlerFactory chooses a Handler for each request, and the Handler turns that request packet
 * into its response.
 */
public interface Handler {
	/**
	 * 处理请求。
	 * 
	 * @param request
	 *            请求报文
	 * @param context
	 *            回调上下文
	 * @return 响应报文
	 * @throws MyException
	 */
	Packet handle(Packet request, HandlerContext context)
			throws MyException;
}

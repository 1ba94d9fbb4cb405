/*
 * Runs a list of handlers one after another against the same context and returns their results as
 * a new list in the same order, null results included. The list is replaced by setHandlerList or
 * extended by the two addHandler methods; a list passed in is kept by reference, so changes made
 * through either side are shared. An exception from any handler propagates at once, skipping the
 * remaining handlers and dropping the results gathered so far.
 */
package com.lornelix.commons.ssf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 处理器链实现，依次执行所有交易处理器
 */
public class HandlerChain implements Handler {

	private Log logger = LogFactory.getLog(this.getClass());

	/**
	 * 交易处理器实例列表
	 */
	private List handlerList;

	/**
	 * 构造交易处理链
	 */
	public HandlerChain() {
		this.handlerList = new LinkedList();
	}

	/**
	 * 构造交易处理链
	 * 
	 * @param handlerList
	 *            交易处理器实例列表
	 */
	public HandlerChain(List handlerList) {
		setHandlerList(handlerList);
	}

	/**
	 * 取得交易处理链
	 * 
	 * @return 交易处理器实例列表
	 */
	public List getHandlerList() {
		return handlerList;
	}

	/**
	 * 设置交易处理器列表
	 * 
	 * @param handlerList
	 *            交易处理器实例列表
	 */
	public void setHandlerList(List handlerList) {
		// null becomes an empty ArrayList, so handle always has a list to iterate.
		if (handlerList == null) {
			this.handlerList = new ArrayList();
		} else {
			this.handlerList = handlerList;
		}
	}

	/**
	 * 允许动态加入Handler
	 * 
	 * @param handler
	 *            交易处理器实例
	 */
	public void addHandler(Handler handler) {
		if (null != handler) {
			handlerList.add(handler);
		}
	}

	/**
	 * 动态加入多个Handlers
	 * 
	 * @param handlers
	 *            交易处理器列表
	 */
	public void addHandler(List handlers) {
		if (null != handlers && !handlers.isEmpty()) {
			handlerList.addAll(handlers);
		}
	}

	/**
	 * 处理交易
	 * 
	 * @param context
	 *            交易总控
	 * @return 交易返回
	 * @throws Exception
	 *             交易处理异常
	 */
	@Override
	public Object handle(ServiceContext context) throws Exception {
		List retList = new ArrayList();
		Iterator ite = handlerList.iterator();
		while (ite.hasNext()) {
			Handler handler = (Handler) ite.next();
			logger.debug("Execute handler: " + handler);
			Object ret = handler.handle(context);
			retList.add(ret);
		}

		return retList;
	}

}

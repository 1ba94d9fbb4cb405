package com.lornelix.commons.ssf;

/**
 * 服务生命周期事件支持接口
 */
public interface LifecycleListener {
	/**
	 * 处理生命周期段落事件
	 * 
	 * @param event
	 *            服务生命周期段落
	 */
	public void lifecycleEvent(LifecycleEvent event);
}

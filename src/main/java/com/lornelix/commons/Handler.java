package com.lornelix.commons;

/**
 * 处理程序接口
 */
public interface Handler {

    /**
     * 处理方法
     *
     * @param responseContext
     * @return 执行结果
     */
    Object handle(Context responseContext) throws Exception;
}

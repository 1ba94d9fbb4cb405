/*
 * Contract for a service that listeners can watch, going through init, start, stop and destroy,
 * any of which may fail with LifecycleException.
 */
package com.lornelix.commons.ssf;

/**
 * 服务生命周期
 */
public interface Lifecycle {

    void addLifecycleListener(LifecycleListener listener);

    void removeLifecycleListener(LifecycleListener listener);

    LifecycleListener[] findLifecycleListeners();

    void init() throws LifecycleException;

    void start() throws LifecycleException;

    void stop() throws LifecycleException;

    void destroy() throws LifecycleException;
}

/*
 * An EventObject whose source is the Lifecycle that raised it.
 */
package com.lornelix.commons.ssf;

import java.util.EventObject;

/**
 * 生命周期事件
 */
public class LifecycleEvent extends EventObject {

    private static final long serialVersionUID = 7512283564918317340L;

    public LifecycleEvent(Lifecycle lifecycle) {
        super(lifecycle);
    }
}

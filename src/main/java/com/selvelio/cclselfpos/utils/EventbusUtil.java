package com.selvelio.cclselfpos.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Helpers on the default EventBus, which OkHttpHelper and PosHelper also post to directly.
 */
public class EventbusUtil {

    /**
     * Installs the default bus; must run before the first EventBus.getDefault(). A second call in
     * the same process finds it installed and leaves it.
     */
    public static void installDefaultEventBus() {
        try {
            EventBus.builder().installDefaultEventBus();
        } catch (EventBusException e) {
            // already installed in this process
        }
    }

    /**
     * Registers once; pages register the same object from more than one place.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}

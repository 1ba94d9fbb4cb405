/*
 * An EventObject whose source is the Session it concerns; getSource() returns that session.
 */
package com.lornelix.commons.session;

import java.util.EventObject;

/**
 * 会话事件
 */
public class SessionEvent extends EventObject {

    private static final long serialVersionUID = -4170183437521066451L;

    public SessionEvent(Session session) {
        super(session);
    }
}

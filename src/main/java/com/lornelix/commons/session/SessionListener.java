/*
 * A single-method callback that receives a SessionEvent.
 */
package com.lornelix.commons.session;

public interface SessionListener {
	void sessionEvent(SessionEvent sessionEvent);
}

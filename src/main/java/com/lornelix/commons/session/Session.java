/*
 * Declares a session contract: lifecycle calls (access, expire, invalidate, recycle), keyed
 * attributes, creation and last-access times as longs, a maximum inactive interval as an int, new
 * and valid flags, and four event-name strings for creation, activation, passivation and
 * destruction.
 */
package com.lornelix.commons.session;

import java.util.Enumeration;

public interface Session {
	static public final String SESSION_CREATED_EVENT = "createSession";
	static public final String SESSION_ACTIVATED_EVENT = "activateSession";
	static public final String SESSION_PASSIVATED_EVENT = "passivateSession";
	static public final String SESSION_DESTROYED_EVENT = "destroySession";

	void access();

	void expire();

	Object getAttribute(String key);

	Enumeration getAttributeNames();

	long getCreationTime();

	String getId();

	long getLastAccessedTime();

	int getMaxInactiveInterval();

	Session getSession();

	void invalidate();

	boolean isNew();

	boolean isValid();

	void recycle();

	void removeAttribute(String key);

	void setAttribute(String key, Object value);

	void setCreationTime(long time);

	void setId(String key);

	void setMaxInactiveInterval(int maxinactive);

	void setNew(boolean value);

	void setValid(boolean value);

}

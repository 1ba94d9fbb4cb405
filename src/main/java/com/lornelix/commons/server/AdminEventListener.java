/*
 * Callbacks for start, stop and exit events, plus a running-state query.
 */
package com.lornelix.commons.server;

public interface AdminEventListener {
	public void onStart();
	public void onStop();
	public void onExit();
	public boolean isRunning();
}

package com.talsatro.trip.util;

/**
 * Service Control Manager (SCM) events handling listener interface. Any object that wishes to
 * receive events through this call back mechanism must implement this interface.
 */
public interface SCMEventListener {
	/**
	 * Called once per control event; getID on the event tells which action was requested.
	 */
	public void handleSCMEvent (SCMEvent event);
}

package com.talsatro.trip.util;

/**
 * Service Control Manager (SCM) events abstraction for any control events
 * received by the FORMS/JET<sup>0..</sup> Service application.
 */
public class SCMEvent {
	/** Service Stopped. Signal to halt a service */
	public final static int		JS_SERVICE_STOPPED		= 1;
	/** Shutdown service due to user request to shutdown */
	public final static int		JS_SHUTDOWN				= 2;
	/** Close service due to close event */
	public final static int		JS_CLOSE				= 3;
	/** Log Off service due to an user log off request */
	public final static int 	JS_LOGOFF				= 4;

	/**
	 * Any int is accepted, not only the JS_ constants, so listeners should tolerate ids they do
	 * not know.
	 */
	private int id;

	/**
	 * Constructs a SCM Event with a user defined event ID
	 */
	public SCMEvent (int nID) {
		id = nID;
	}

	/** Get the user defined event ID */
	public int getID() {
		return (id);
	}
} // SCMEvent

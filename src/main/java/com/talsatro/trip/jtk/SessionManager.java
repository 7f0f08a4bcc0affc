package com.talsatro.trip.jtk;

/**
 * A factory-level class for the initial control over a TRIP session.
 */
public class SessionManager {
	
	
	/**
	 * Create a new TRIP session 
	 * @return A Session object representing the session
	 */
	public static Session session() {

		// Every call returns a new, unstarted session; call startSession before using it.
		return new SessionImpl();
	}

    

}

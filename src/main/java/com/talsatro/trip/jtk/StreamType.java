/*
 * Two fixed instances mark a stream as import (mode 1) or export (mode 2). equals compares their
 * modes and overloads Object.equals rather than overriding it.
 */
package com.talsatro.trip.jtk;

class StreamType {
	public static final StreamType STREAM_IMPORT = new StreamType(1);
	public static final StreamType STREAM_EXPORT = new StreamType(2);
	
	private int	m_nMode;
	
	private StreamType(int mode) {
		m_nMode = mode;
	}
	
	public boolean equals(StreamType rhs) {
		if( rhs.m_nMode == m_nMode ) 
			return true;
		return false;
	}

}

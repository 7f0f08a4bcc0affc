package com.talsatro.trip.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Growable array of objects, enumerated by FlexVectorEnumerator.
 */
public class FlexVector extends Vector {
	/**
	 * Enumerates the elements from first to last.
	 */
	public Enumeration elements() {
		return new FlexVectorEnumerator(this);
	}
}

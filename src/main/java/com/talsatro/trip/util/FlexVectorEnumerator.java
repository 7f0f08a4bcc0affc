package com.talsatro.trip.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks the live FlexVector by index, so elements added or removed during enumeration change what
 * comes next.
 */
final class FlexVectorEnumerator implements Enumeration {
	FlexVector flexvector;

	int count;

	/**
	 * Constructor
	 */
	FlexVectorEnumerator( FlexVector fv ) {
		flexvector = fv;
		count = 0;
	}

	/**
	 * Does the list have more elements?
	 *
	 * @return boolean true if has more elements
	 */
	public boolean hasMoreElements() {
		return count < flexvector.size();
	}

	/**
	 * Get next element in the enumeration
	 *
	 * @return Object the next element
	 */
	public Object nextElement() {
		// The size check and the fetch share one lock on the vector; count advances only when an
		// element is returned.
		synchronized( flexvector ) {
			if( count < flexvector.size() ) {
				return( flexvector.elementAt( count++ ));
			}
		}
		throw new NoSuchElementException( "FlexVectorEnumerator" );
	}
} // End FlexVectorEnumerator class

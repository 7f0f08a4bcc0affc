package com.talsatro.trip.util;

/**
 * Queue (FIFO) primitive OS object class.
 *
 */
public class Queue extends FlexVector {
	/** Add object at back of queue */
	public Object addBack(Object item) {
		addElement(item);
		return(item);
	}

	/** Get item at front of queue */
	public Object getFront() {
		// Peeks before removing, so the returned item is the one taken off. The two calls are not
		// one atomic step.
		Object item = peekFront();
		removeElementAt(0);
		return(item);
	}

	/** Peek item at front of queue */
	public Object peekFront() {
		return(firstElement());
	}
};

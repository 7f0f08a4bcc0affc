/*
 * Node of a doubly linked list holding one object and its neighbours.
 */
package com.talsatro.trip.util;

/** Internal list item */
class TfxListItem {
	protected Object obj;
	protected TfxListItem	prev;
	protected TfxListItem	next;

	TfxListItem(Object o) {
		obj = o;
		prev = null;
		next = null;
	}
}

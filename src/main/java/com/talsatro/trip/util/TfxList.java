package com.talsatro.trip.util;

/**
 * Linked list implementation
 *
 */
public class TfxList {

	/////////////////////////////////////
	//
	// MEMBER
	//
	/////////////////////////////////////

	private TfxListItem 	head 	= null;
	private TfxListItem 	tail 	= null;
	/**
	 * Kept in step with the links; size returns count, while isEmpty checks head.
	 */
	private int				count	= 0;

	/////////////////////////////////////
	//
	// METHODS
	//
	/////////////////////////////////////

	/**
	 * Append an object at the end of the list
	 *
	 */
	public void append (Object o) {
		if (head == null) {
			head = new TfxListItem (o);
			tail = head;
		}
		else {
			tail.next = new TfxListItem (o);
			tail.next.prev = tail;
			tail = tail.next;
		}
		count ++;
	}

	/**
	 * Insert an object at the given index
	 *
	 */
	public void insert (Object o, int idx) {

		// idx < 1 prepends. Otherwise the item lands at position idx, e.g. insert(x, 1) on [a,b,c]
		// gives [a,x,b,c]. An idx at or past the end appends.
		if (idx < 1 || head == null) {

			if (head == null) {
				head = new TfxListItem (o);
				tail = head;
			}
			else {
				TfxListItem item = new TfxListItem(o);
				item.next = head;
				head.prev = item;
				head = item;
			}
		} else {
			int i = 0;

			TfxListItem item = head;

			while (item != null && i < idx) {
				item = item.next;
				i++;
			}
			if (item == null) {
				// past the last item
				append (o);
				// Returning here skips the count++ below, since append already counted the item.
				return;
			}
			// insert new item before item
			TfxListItem ni= new TfxListItem (o);
			// The new node always goes before an existing one, so tail never changes in this
			// branch.
			ni.next = item;
			ni.prev = item.prev;
			if (ni.prev != null)
				ni.prev.next = ni;
			item.prev = ni;
		}
		count ++;
	}

	/**
	 * Returns the current size
	 *
	 */
	public int size () {
		return (count);
	}

	/**
	 * Returns true when the list is empty
	 *
	 */
	public boolean isEmpty () {
		return (head==null);
	}

	/**
	 * Remove the object at the given index and return it
	 *
	 */
	public Object remove (int idx) {

		if (idx < 0 || idx >= count) {
			throw new ArrayIndexOutOfBoundsException ("index "+idx+" is outside range [0-"+(count-1)+"]");
		}
		if (head == null) {
			// Invalid remove.
			throw new ArrayIndexOutOfBoundsException ("index "+idx+" is invalid since list is empty.");
		}
		int i = 0;
		TfxListItem item = head;

		// Walk through list to get referenced item
		while (i<idx && item!=null) {
			item = item.next;
			i++;
		}

		// Relinks the neighbours around the removed node, then moves head or tail if the node was
		// one of them.
		if (item.prev != null)
			item.prev.next = item.next;
		if (item.next != null)
			item.next.prev = item.prev;
		if (item == head)
			head = item.next;
		if (item == tail)
			tail = item.prev;
		count --;

		return (item.obj);
	}


	/**
	 * Return the first object, optionally removing it
	 *
	 */
	public Object getHead(boolean bRemove) {
		TfxListItem item = head;

		// Returns null both for an empty list and for a stored null.
		if (bRemove  && head != null) {

			if (head.next != null) {
				head.next.prev = null;
				head = head.next;
			}
			else {
				// Empty item
				head = null;
				tail = null;
				count = 0;
			}
			// When the last item was removed, count is already 0, so the guard leaves it there.
			if (count > 0)
				count --;
		}

		return ((item != null) ? item.obj : null);
	}

	/**
	 * Return the last object, optionally removing it
	 *
	 */
	public Object getTail(boolean bRemove) {
		TfxListItem item = tail;

		if (bRemove  && tail != null) {

			// In a consistent list, a tail with no predecessor is also the head. The equals test
			// is identity, as TfxListItem does not override it.
			if (tail.prev != null) {
				tail.prev.next = null;
				tail = tail.prev;
			}
			else
				if (tail.equals(head)) {
					// Empty item
					tail = null;
					head = null;
					count = 0;
				}
			if (count > 0)
				count --;
		}
		return ((item != null) ? item.obj : null);
	}
}

package com.talsatro.trip.util;

/**
 * FIFO queue based on list.
 *
 */
public class TfxQueue extends TfxList
{
    /**
     * Inserts item to the end of the queue.
     * @param item Item to insert.
     * @return Inserted object.
     */
	public Object addBack( Object item )
	{
        append(item);
        return item;
	}
	
	/**
	 * Removes object from the head of the queue.
	 * @return Object that was removed from queue.
	 */
	public Object getFront()
	{
		// getHead(true) removes the head, while peekFront() passes false to leave it in place.
		return getHead( true );
	}

	/**
	 * Returns reference to object at the front of the queue.
	 * @return Reference to object that is currently on the front
	 * 		   of the queue.
	 */
	public Object peekFront()
	{
		return getHead( false );
	}
}

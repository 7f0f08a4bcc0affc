package com.talsatro.trip.jtk;

/**
 * One part of a record, identified by its part number, through which fields are reached.
 */
public interface PartRecord
{
	/**
	 * Gets the field object for field given by index.
	 * @param fieldIdx the field of interest
	 * 
	 * @return a field acting as a locator for the given record (related to the part) and the field
	 * @throws TRIPException if retrieval fails
	 */
	public TField field(int fieldIdx) throws TRIPException;
	
	/**
	 * Gets the field object for field given by name.
	 * @param fieldName the field of interest
	 * 
	 * @return a field acting as a locator for the given record (related to the part) and the field
	 * @throws TRIPException if retrieval fails
	 */
	public TField field(String fieldName) throws TRIPException;
	
	/**
	 * Removes the part from the database.
	 * @throws TRIPException removal fails
	 */
	public void remove() throws TRIPException;
	
	/**
	 * Gets the revision number of this part.
	 * 
	 * @return The revision number
	 */
	public int getPartNo();
	
	/**
	 * Gets the part name attribute of this part.
	 * 
	 * @return The part name attribute
	 */
	public String getPartName();
	
	/**
	 * Gets the record which this part / revision belongs to.
	 * 
	 * @return The record which owns this part
	 */
	public Record getRecord();
	
	/**
	 * The implementation passes name to TupleListImpl as its order-by argument.
	 */
	public TupleList newTupleList(String name) throws TRIPException;

}

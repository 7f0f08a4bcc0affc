package com.talsatro.trip.jtk;

public interface TupleList {
	public int getColumnCount();

	public int getRowCount();

	public String getDefinition();

	public void delete(int row);

	public String getColumnName(int col);

	/**
	 * Insert a new Tuple at the end of the Tuplelist.
	 * @return A reference to the created Tuple.
	 * @throws TRIPException
	 */
	public Tuple append() throws TRIPException;

	/**
	 * Rows are 1-based; a row below 1 appends after the last row.
	 */
	public Tuple insert(int row) throws TRIPException;

	public Tuple tuple(int row) throws TRIPException;
}

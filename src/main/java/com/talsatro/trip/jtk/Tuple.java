package com.talsatro.trip.jtk;

/**
 * The Interface Tuple represents one tuple in recordset for aggregating
 * queries.
 */
public interface Tuple {

    /**
     * Gets the value of tuple.
     *
     * @param column Index of column to return value from
     * @return Gets value of tuple column
     * @throws TRIPException the TRIP exception
     */
    String getCell(int column) throws TRIPException;

    /**
     * Sets the value of tupe.
     *
     * @param column Index of column to set
     * @param value Value to be set into tuple's column
     * @throws TRIPException the TRIP exception
     */
    void setCell(int column, String value) throws TRIPException;

    /**
     * Gets the row (position in Rowset).
     *
     * @return Row number for the tuple
     */
    int getRow();

    /**
     * Deletes (physically) current tuple.
     *
     * @throws TRIPException the TRIP exception
     */
    void delete() throws TRIPException;

    /**
     * Clears all cells in the tuple.
     *
     * @throws TRIPException the TRIP exception
     */
    void clear() throws TRIPException;
}

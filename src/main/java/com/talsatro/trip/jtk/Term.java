package com.talsatro.trip.jtk;

/**
 * The Interface Term represents row in display object.
 */
public interface Term {

    /**
     * Gets the value.
     * 
     * @return Text value of display term
     */
    public String getValue();

    /**
     * Record count.
     * 
     * @return Number of records matching the display term row
     */
    public int recordCount();
}

package com.talsatro.trip.jtk;

/**
 * Position of one hit in the formatted page of a Format.
 */
public class HitInfo
{
    /** Page line of the hit (1 is the first line) */
    public int row;
    /** Column of the hit in its line (1 is the first column) */
    public int column;
    /** Length of the hit in characters */
    public int length;
}

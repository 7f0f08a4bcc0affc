package com.talsatro.trip.util;

/**
 * Wrapper class for unsigned short integer.
 *
 */ 
class ushort
{
    /**
     * An int holds values from 0 to 65535. No range check is made.
     */
    int value;

    public ushort()
    {
        value = 0;
    }

    public ushort( int val )
    {
        value = val;
    }
}

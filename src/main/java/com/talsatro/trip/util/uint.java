package com.talsatro.trip.util;

/**
 * Wrapper class for unsigned int integer.
 *
 */
class uint
{
    /**
     * A long holds values up to 2^32-1. No range check is made.
     */
    long value;

    public uint()
    {
        value = 0;
    }

    public uint( long val )
    {
        value = val;
    }
}

/*
 * Char result parameter, returned boxed as a Character.
 */
package com.talsatro.trip.jtk;

class CallResultCharParam extends CallResultParam {
    public char value;

    public Object getValue() { return new Character(value);}
}

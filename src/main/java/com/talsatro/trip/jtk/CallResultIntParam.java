/*
 * Int result parameter, returned boxed as an Integer.
 */
package com.talsatro.trip.jtk;

class CallResultIntParam extends CallResultParam {
    public int value;

    public Object getValue() {
        return new Integer(value);
    }
}

/*
 * Boolean result parameter, returned boxed as a Boolean.
 */
package com.talsatro.trip.jtk;

class CallResultBooleanParam extends CallResultParam {
    public boolean value;

    public Object getValue() {
        return new Boolean(value);
    }
}

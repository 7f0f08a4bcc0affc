/*
 * String result parameter, returned unchanged by getValue.
 */
package com.talsatro.trip.jtk;

class CallResultStringParam extends CallResultParam {
    public String value;

    public Object getValue() {
        return value;
    }
}

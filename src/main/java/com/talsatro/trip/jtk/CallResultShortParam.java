/*
 * Short result parameter, returned boxed as a Short.
 */
package com.talsatro.trip.jtk;

class CallResultShortParam extends CallResultParam {
    public short value;

    public Object getValue() {
        return new Short(value);
    }
}

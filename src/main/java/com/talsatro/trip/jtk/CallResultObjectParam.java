/*
 * Result parameter holding any object, returned unchanged by getValue.
 */
package com.talsatro.trip.jtk;

class CallResultObjectParam extends CallResultParam {
    public Object value;

    protected void finalize() throws Throwable {
        value = null;
    }
    
    public Object getValue() {
        return value;
    }
}

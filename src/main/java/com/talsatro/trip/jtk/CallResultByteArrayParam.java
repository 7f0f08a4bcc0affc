/*
 * Byte array result parameter; getValue returns the stored array itself, not a copy.
 */
package com.talsatro.trip.jtk;

class CallResultByteArrayParam extends CallResultParam {

    public byte[] value = null;

    protected void finalize() throws Throwable {
        value = null;
    }
    
    protected CallResultByteArrayParam() {
    }

    public Object getValue() {
        return value;
    }
}

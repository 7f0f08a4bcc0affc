/*
 * Named result parameter; each subclass returns its typed value through getValue.
 */
package com.talsatro.trip.jtk;

abstract class CallResultParam {
    public String name;

    public abstract Object getValue();
}

package com.talsatro.trip.jtk;

/**
 * A TRIP user group, as returned by Session.group and Session.newGroup.
 */
public interface Group
{
}

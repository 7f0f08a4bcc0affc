package com.talsatro.trip.jtk;

/**
 \brief Base access.

 Store the base access data for the current user. This class is used by the user objects.
 */

public class BaseAccess {

    /** \brief All access for the user or the group. */
    public byte all_access = 1;
    /** \brief Selective record access. */
    public byte sel_access = 0;
    /** \brief Field-level access. */
    public byte[] field_access = null;
    /** \brief Read scope. */
    public String read_scope = "";
    /** \brief Write scope. */
    public String write_scope = "";
}

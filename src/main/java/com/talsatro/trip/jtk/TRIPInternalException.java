package com.talsatro.trip.jtk;

/**
 * The Class TRIPInternalException shows unexpected exceptions (usually should
 * never happen).
 */
public class TRIPInternalException extends TRIPException
{
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new throw internal exception.
     * 
     * @param msg Message of internal exception
     */
    public TRIPInternalException(String msg)
    {
        // Uses the message-only constructor, so it is not logged and its return code stays zero.
        super(msg);
    }
}

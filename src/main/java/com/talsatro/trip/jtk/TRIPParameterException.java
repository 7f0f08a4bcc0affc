package com.talsatro.trip.jtk;

/**
 * The Class TRIPParameterException shows invalid call parameters.
 */
public class TRIPParameterException extends TRIPException {
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new throw parameter exception.
     * 
     * @param msg Error message
     */
    public TRIPParameterException(String msg)
    {
        // Uses the message-only constructor, so it is not logged and its return code stays zero.
        super(msg);
    }

}

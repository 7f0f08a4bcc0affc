package com.talsatro.trip.jtk;

import com.talsatro.trip.jtk.log.Logger;

/**
 * The Class TRIPException represents exceptions caused by TRIP.
 */
public class TRIPException extends Exception
{
    private static final long serialVersionUID = 1L;
    /**
     * Stays zero unless the exception was built from a TRIP return code.
     */
    private int m_errorCode = 0;

    /**
     * Instantiates a new throw exception.
     * 
     * @param msg Message of the exception
     */
    public TRIPException(String msg)
    {
        // Unlike the other constructors this one does not call log(), so message-only exceptions,
        // including the subclasses that use it, are not logged.
        super(msg);
    }

    /**
     * Instantiates a new throw exception with given cause.
     * @param cause Cause of this exception
     */
    public TRIPException(Throwable cause)
    {
        super(cause);
        log();
    }

    /**
     * Instantiates a new TRIP exception from call result.
     * 
     * @param result TRIP call result
     */
    public TRIPException(CallResult result)
    {
        // Example: return code 5 with text "x" gives the message "TRIP Error #5: x".
        super("TRIP Error #"+result.getReturnCode()+
            ": "+result.getMessage());
        m_errorCode = result.getReturnCode();
        log();
    }

    /**
     * Instantiates a new TRIP exception from Java exception.
     * 
     * @param msg Error message
     * @param cause Exception cause
     */
    public TRIPException(String msg, Throwable cause)
    {
        super(msg, cause);
        log();
    }

    /**
     * Instantiates a new TRIP exception.
     * 
     * @param result TRIP error
     * @param tripCall Name of TRIP call
     */
    public TRIPException(CallResult result, String tripCall)
    {
        // The call name comes before a line break, so the API text starts on its own line.
        super("TRIP Error #"+result.getReturnCode()+
            " in "+tripCall+":\n"+result.getMessage());
        m_errorCode = result.getReturnCode();
        log();
    }

    /**
     * Instantiates a new TRIP exception.
     * 
     * @param errorCode TRIP error code
     * @param tripCall Name of TRIP call
     * @param msg Error message
     */
    public TRIPException(int errorCode, String tripCall, String msg)
    {
        super("TRIP Error #"+errorCode+" in "+tripCall+":\n"+msg);
        m_errorCode = errorCode;
        log();
    }

    /**
     * Instantiates a new TRIP exception.
     * 
     * @param errorCode TRIP error code
     * @param msg Error message
     */
    public TRIPException(int errorCode, String msg)
    {
        super("TRIP Error #"+errorCode+": "+msg);
        m_errorCode = errorCode;
        log();
    }

    /**
     * Gets the error code or zero for non-TRIP exceptions.
     * 
     * @return TRIP error code
     */
    public int getReturnCode()
    {
        return m_errorCode;
    }

    /** Logs the exception into default logger. */
    protected void log() {
        Logger log = Logger.getLogger(this);
        log.error(getMessage(), getCause());
    }
}

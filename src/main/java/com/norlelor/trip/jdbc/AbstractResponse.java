package com.norlelor.trip.jdbc;

/**
 * 
 * Class for storing a response message.
 *
 */
public abstract class AbstractResponse
{
    /**
     * Stays null until setMessage is called.
     */
    String Message;
    
    public void setMessage(String msg)
    {
        Message = msg;
    }
    
    public String getMessage()
    {
        return Message;
    }
}

package com.talsatro.trip.jtk;

/**
 * Display term row loaded from the TRIP API.
 */
class TermImpl  extends TRIPObject implements Term
{
    String m_value;
    int m_reccount;

    protected TermImpl(Session session, int termNo)
        throws TRIPException
    {
        super(session);

        CallResult result = m_api.TdbGetDisplayTerm(termNo);
        // Return codes with the low bit clear are failures.
        if ((result.getReturnCode() & 1) != 1)
            throwException(result, "TdbGetDisplayTerm");

        // Parameter 0 holds the term text and parameter 1 its record count.
        m_value = (String)result.getParameter(0);
        m_reccount = ((Integer)result.getParameter(1)).intValue();
    }

    /**
     * Gets the value.
     * 
     * @return Text value of display term
     */
    public String getValue()
    {
        return m_value;
    }

    /**
     * Record count.
     * 
     * @return Number of records matching this display term row
     */
    public int recordCount()
    {
        return m_reccount;
    }
}

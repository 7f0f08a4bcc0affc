/*
 * Loads one thesaurus record into a term object: create opens a record control and fetches the
 * term by number. On success, the private constructor reads the CTX and SNX fields as single
 * values and the BTX, NTX, RTX and UFX fields as string arrays. All values are copied in at
 * construction, so the getters make no API calls. The record control is freed after a successful
 * build, after a failed lookup, and when the constructor throws a TRIPException. A return code
 * with its low bit set counts as success throughout.
 */
package com.talsatro.trip.jtk;

/**
 * Thesaurus term loaded from a thesaurus record.
 */
class ThesTermImpl extends TRIPObject implements ThesTerm
{
    private int  		   m_nTermNo;
    private int  		   m_nTermLevel;
    private String      m_strName;
    private String      m_strDescr;
    /**
     * Set by the constructor to arrays from loadRelatedTerms, which are empty rather than null
     * when a field has no items.
     */
    private String[] 		m_broaderTerms = null;
    private String[] 		m_narrowerTerms = null;
    private String[] 		m_relatedTerms = null;
    private String[] 		m_synonymTerms = null;

    protected static ThesTerm create( Session session, int nTermNo) throws TRIPException 
    {
        CallResult result = session.api().TdbCreateRecordControl();
        if( (result.getReturnCode() & 1) == 0)
            throw new TRIPException( result, "TdbCreateRecordControl");
        int control = ((Integer)result.getParameter(0)).intValue();
        ThesTerm ret = null;

        // A failed lookup is not an error: ret stays null, and create returns null after freeing
        // the control.
        result = session.api().TdbGetRecordInThes( control, nTermNo);
        if( (result.getReturnCode() & 1) == 0x1)
        {
            int level = ((Integer)result.getParameter(0)).intValue();

            try
            {
                ret = new ThesTermImpl( session, level, control, nTermNo);
            }
            catch( TRIPException e)
            {
                // Frees the control before rethrowing, since the throw skips the normal deletion
                // below.
                session.api().TdbDeleteRecordControl( control);
                throw e;
            }
        }
        session.api().TdbDeleteRecordControl( control);
        return ret;
    }

    private ThesTermImpl( Session session, int level, int rec_control, int nTermNo) throws TRIPException
    {
        // super must run first because it sets m_session, which loadRelatedTerms uses for its API
        // calls.
        super( session);
        m_nTermNo = nTermNo;
        m_nTermLevel = level;
        m_strName = getFieldValue( session, rec_control, "CTX");
        m_strDescr = getFieldValue( session, rec_control, "SNX");

        m_broaderTerms = loadRelatedTerms( rec_control, "BTX");
        m_narrowerTerms = loadRelatedTerms( rec_control, "NTX");
        m_relatedTerms = loadRelatedTerms( rec_control, "RTX");
        m_synonymTerms = loadRelatedTerms( rec_control, "UFX");
    }

    /**
     * Gets the term description.
     * 
     * @return Description of thesaurus term
     */
    public String getTermDescription()
    {
        return m_strDescr;
    }

    /**
     * Gets the narrower terms.
     * 
     * @return Array of narrower terms
     */
    public String[] getNarrowerTerms()
    {
        return m_narrowerTerms;
    }

    /**
     * Gets the broader terms.
     * 
     * @return Array of broader terms
     */
    public String[] getBroaderTerms()
    {
        return m_broaderTerms;
    }

    /**
     * Gets the related terms.
     * 
     * @return Array of related terms
     */
    public String[] getRelatedTerms()
    {
        return m_relatedTerms;
    }

    /**
     * Gets the synonym terms.
     * 
     * @return Array of synonyms
     */
    public String[] getSynonymTerms()
    {
        return m_synonymTerms;
    }

    /**
     * Gets the value.
     * 
     * @return Text value of display term
     */
    public String getValue()
    {
        return m_strName;
    }

    /**
     * Record count.
     * 
     * @return Number of records matching this display term row
     */
    public int recordCount()
    {
        // Fixed at 1 for every thesaurus term, unlike TermImpl, which takes the count from the
        // API.
        return 1;
    }

    /**
     * Gets the term level.
     * 
     * @return Level of term
     */
    public int getTermLevel()
    {
        return m_nTermLevel;
    }

    /**
     * Reads the first item of a field: TdbCheckField yields the field number as parameter 1, a
     * cursor is set on item 1, the item is read, and the cursor is freed.
     */
    private static String getFieldValue( Session session, int rec_control, String strFieldName) throws TRIPException
    {
        String retVal=null;
        int cursor=0;

        CallResult result = session.api().TdbCheckField( rec_control, strFieldName);
        if( (result.getReturnCode() & 1) == 0)
            throw new TRIPException( result, "TdbCheckField");
        int field = ((Integer)result.getParameter(1)).intValue();

        result = session.api().TdbSetCursor( 0, rec_control, field, 0, 1);
        if( (result.getReturnCode() & 1) == 0)
            throw new TRIPException( result, "TdbSetCursor");
        
        cursor = ((Integer)result.getParameter(0)).intValue();

        result = session.api().TdbGetItem( cursor, 256);
        // The cursor is deleted before the result is checked, so it is freed on the error path
        // too.
        session.api().TdbDeleteCursor( cursor);

        // A return code of exactly 0 is not treated as an error here; the method then returns an
        // empty string.
        if( ((result.getReturnCode() & 1) == 0) &&
            (result.getReturnCode() != 0))
            throw new TRIPException(result, "TdbGetItem");

        if (result.getReturnCode() != 0)
            retVal=result.getParameter(0).toString();
        else
            retVal="";

        return retVal;
    }

    /**
     * Builds an array of every item in a field: a cursor set with item 0 gives the count through
     * TdbItemCount, then the loop moves that cursor to items 1 to n and reads each one. Three BTX
     * items give calls for i = 1, 2, 3 that fill indexes 0 to 2; zero items give an empty array.
     */
    private String[] loadRelatedTerms(int rec_control, String strFieldName)
        throws TRIPException
    {
        String[] retVal;
        int cursor=0, field=0, num_items=0;

        CallResult result = m_session.api().TdbCheckField(rec_control,
                strFieldName);
        if( (result.getReturnCode() & 1) == 0)
            throw new TRIPException( result, "TdbCheckField");
        field = ((Integer)result.getParameter(1)).intValue();

        result = m_session.api().TdbSetCursor(0, rec_control, field,
                0, 0);
        if((result.getReturnCode() & 1) == 0)
            throw new TRIPException(result, "TdbSetCursor");
        cursor = ((Integer)result.getParameter(0)).intValue();

        result = m_session.api().TdbItemCount(cursor);
        if( (result.getReturnCode() & 1) == 0)
            throw new TRIPException( result, "TdbItemCount");
        num_items = ((Integer)result.getParameter(0)).intValue();

        retVal = new String[ num_items];

        for (int i = 1; i <= num_items; i++)
        {
            // The current cursor is passed in and the returned handle replaces it, so one cursor
            // is reused for every item.
            result = m_session.api().TdbSetCursor(cursor, rec_control, field,
                    0, i);
            if((result.getReturnCode() & 1) == 0)
            {
                // Frees the cursor before throwing, because the throw skips the deletion after the
                // loop.
                m_session.api().TdbDeleteCursor(cursor);
                throw new TRIPException(result, "TdbSetCursor");
            }

            cursor = ((Integer)result.getParameter(0)).intValue();
            result = m_session.api().TdbGetItem(cursor, 256);
            if((result.getReturnCode() & 1) == 0)
            {
                m_session.api().TdbDeleteCursor(cursor);
                throw new TRIPException(result, "TdbGetItem");
            }

            retVal[i -1] = result.getParameter(0).toString();
        }
        // Skips deletion while cursor still holds 0, the value it started with.
        if (cursor != 0)
            m_session.api().TdbDeleteCursor(cursor);
        return retVal;
    }
};

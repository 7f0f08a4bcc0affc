/*
 * Holds a server search number together with a snapshot of its record count, hit count and search
 * order. TdbGetSearch reads these values at construction and again in reinitialize. Records are
 * opened by relative position, and the sorted flag is passed along so each RecordImpl chooses the
 * sorted or unsorted fetch. sort only asks the server to sort; the cached counts and flag change
 * only through reinitialize.
 */
package com.talsatro.trip.jtk;

class SearchImpl extends TRIPObject 
implements Search
{
	private int     m_searchno;
	private int     m_recordCount;
	private int     m_hitCount;
	private String  m_searchOrder;
	private boolean m_bIsSorted;
	
	protected SearchImpl( Session sess, int searchno, boolean bIsSorted )
		throws TRIPException
	{
		super( sess );
		
		m_searchno = searchno;
		m_bIsSorted = bIsSorted;
		
		// An unknown search throws before any value is stored; on success, the stored number is
		// replaced by the one the server returns in parameter 0.
		CallResult result = m_api.TdbGetSearch( searchno );
		if ( ( result.getReturnCode() & 1 ) != 1 )
		{
			throw new TRIPException( "Search nr " + searchno + " does not exist." );
		}
		
		// Store values
		m_searchno = ((Integer)result.getParameter( 0 )).intValue();
		m_recordCount = ((Integer)result.getParameter( 1 )).intValue();
		m_hitCount = ((Integer)result.getParameter( 2 )).intValue();
		m_searchOrder = (String)result.getParameter( 3 );
	}
	
	/**
	 * 
	 * Reloads the search information for the given search number.
	 * 
	 * @param searchno the search number
	 * @param bIsSorted whether the search is sorted
	 * @throws TRIPException
	 */
	protected void reinitialize( int searchno, boolean bIsSorted )
	throws TRIPException
	{
		m_searchno = searchno;
		m_bIsSorted = bIsSorted;
		
		// Same refresh as the constructor, so a reused object reflects the current server state of
		// the given search.
		CallResult result = m_api.TdbGetSearch( searchno );
		if ( ( result.getReturnCode() & 1 ) != 1 )
		{
			throw new TRIPException( "Search nr " + searchno + " does not exist." );
		}
		
		// Store values
		m_searchno = ((Integer)result.getParameter( 0 )).intValue();
		m_recordCount = ((Integer)result.getParameter( 1 )).intValue();
		m_hitCount = ((Integer)result.getParameter( 2 )).intValue();
		m_searchOrder = (String)result.getParameter( 3 );
	}
	
	public int getSearchNumber()
	{
		return m_searchno;
	}

	public int getRecordCount()
	{
		return m_recordCount;
	}

	public int getHitCount()
	{
		return m_hitCount;
	}

	public String getSearchOrder()
	{
		return m_searchOrder;
	}

	public Record record( int ris, boolean locked )
	    throws TRIPException
	{
		return new RecordImpl( m_session, locked, this, ris, m_bIsSorted );
	}

	public Record record( int ris )
	    throws TRIPException
	{
		// Unlocked shortcut with the same sorted flag as record(ris, true).
		return new RecordImpl( m_session, false, this, ris, m_bIsSorted );
	}
	
	public void sort( String sortOrder )
		throws TRIPException
	{				
		// Records opened after this call still use the sorted flag given at construction or
		// reinitialize.
		CallResult res = m_api.TdbSortRecords( m_searchno, sortOrder );
		if ( ( res.getReturnCode() & 1 ) != 1 )
			throwException(res, "TdbSortRecords");
	}
	
}
// end SearchImpl

/*
 * Wraps one server record behind a numeric record control handle, which every method passes to the
 * TRIPapi calls. A constructor fills the locating fields: a database with a record id or name, or
 * a search with a relative position. recInit then creates the control, sets the base in read or
 * write mode, loads the record and resolves whichever of id, name and base name was not given.
 * Later methods reuse that control for parts, fields, writing, indexing and removal, and free or
 * finalize releases it. An odd return code is treated as success throughout.
 */
package com.talsatro.trip.jtk;

class RecordImpl extends TRIPObject implements Record 
{

	private Database                      m_database;
	private Search                        m_search;
	/**
	 * Record id; 0 means not known yet. It is filled by recInit, put or getRID and reset to 0 by
	 * remove.
	 */
	private int                           m_rid;
	/**
	 * Position within m_search; a value above 0 makes recInit load the record through the search
	 * instead of by id or name.
	 */
	private int		                      m_ris;
	private String                        m_name;
	/**
	 * Server handle for this record; 0 when creation failed or after free or remove.
	 */
	private int                           m_control;
	private String                        m_basename;
	private boolean                       m_islocked, m_bIsSorted, m_bIsNew;
	private XMLRecord                     m_xmlRec;
	/**
	 * Hit-part cache; both fields stay -1 until the first TdbHitParts call fills them together.
	 */
	private int                           m_nHitPartCount = -1;
	private int                           m_nMaxHitPart = -1;
	
	/**
	 * 
	 * @param locked Shall this record be locked ( true ) 
	 * @throws TRIPException
	 */
	private void recInit( boolean locked ) throws TRIPException
	{
		// Delegates with strictCheck false, so a given name must already exist and the name is
		// derived afterwards when missing.
		recInit( locked, false );
	}
	
	/**
	 * 
	 * @param locked Shall this record be locked ( true ) 
	 * @param strictCheck selects which record name check result is accepted
	 * @throws TRIPException
	 */
	private void recInit( boolean locked, boolean strictCheck ) throws TRIPException
	{
		CallResult res;
		
		m_control = 0;
		m_basename = "";
		m_xmlRec = null;
		m_bIsNew = false;
		
		// The control is created first because every later call here needs it; if creation fails,
		// m_control stays 0 and the following calls receive that value.
		res = m_api.TdbCreateRecordControl();
		if ( (returnCode( res ) & 1) == 1 )
		{
			m_control = ((Integer)res.getParameter(0)).intValue();
		}
		
		// Only database-based records have a base name at this point; search-based records start
		// with an empty base name and take it from the fetch below.
		if( m_database != null )
			m_basename = m_database.getName();
		
		m_islocked = locked;
		
		if ( m_islocked )
			res = m_api.TdbSetBase( m_control, m_basename, TRIPapi.MODE_WRITE );
		else
			res = m_api.TdbSetBase( m_control, m_basename, TRIPapi.MODE_READ );	// unlocked reading
		
		if ( m_ris > 0 )	// Use search and RIS
		{
			if( m_bIsSorted )
			{
				res = m_api.TdbGetSortedRecord( m_search.getSearchNumber(), m_control, m_ris );
		                                                             
			}
			else
			{
			    res = m_api.TdbGetRecordInSearchRis( m_control, m_search.getSearchNumber(), m_ris );
			}
			
			if ( (returnCode( res ) & 1) == 1 )
			{
				// Sorted and unsorted search fetches return their values in different slots:
				// sorted gives the id in 0 and the base in 1, unsorted gives the id in 1 and the
				// base in 2.
				if( m_bIsSorted )
				{
					m_rid = ((Integer)res.getParameter(0)).intValue();
					m_basename = ((String)res.getParameter(1));
				}
				else
				{
					m_basename = ((String)res.getParameter(2));
					m_rid = ((Integer)res.getParameter(1)).intValue();
				}
			}
			else
			{
				// Each failure path deletes the control before throwing, so a failed constructor
				// leaves no server handle behind.
				m_api.TdbDeleteRecordControl( m_control );
				throwException( res );
			}
		}
		else // NOT (m_ris > 0) Use m_basename and rid/name
		{
			if ( (returnCode( res ) & 1) != 1 )
			{
				m_api.TdbDeleteRecordControl( m_control );
				throwException( res );
			}
			
			// Name lookup runs only when a name was given and no id; the check supplies both the
			// id and the server's form of the name.
			if ( (m_name.length() > 0) && (m_rid < 1) )
			{
				res = m_api.TdbCheckRecordName( m_control, m_name );
				// strictCheck inverts which result counts as success: by default only RECORD_EXIST
				// is accepted, with strictCheck only RECORD_NOT_EXIST.
				if ( ((res.getReturnCode() == TRIPapi.RECORD_EXIST) && !strictCheck) 
						|| ((res.getReturnCode() == TRIPapi.RECORD_NOT_EXIST) && strictCheck) )
				{
					m_rid = ((Integer)res.getParameter(0)).intValue();
					m_name = ((String)res.getParameter(1));
				}
				else
				{
					m_api.TdbDeleteRecordControl( m_control );		
					throwException( res );
				}
			}
			
			if ( m_rid > 0 )
			{
				res = m_api.TdbGetRecordInBase( m_control, m_rid );
				if ( (res.getReturnCode() == 1) || (res.getReturnCode() == 3) )
					// success or deleted record
				{ }
				else
				{
					m_api.TdbDeleteRecordControl( m_control );
					throwException( res );
				}
			}
		}
		
		// Derives a missing name. A sorted record asks record info for it; otherwise the base's
		// link field name is resolved to a field number, and the first line of that field, up to
		// 1024 characters, becomes the name. Failures here leave the name empty rather than
		// throwing.
		if( (!strictCheck) && (m_rid > 0) && (m_name.length() == 0) )
		{
			if( m_bIsSorted )
			{
				res = m_api.TdbRecordInfo(m_control, TRIPapi.RECORDINFO_RNAME);
			}
			else
			{
				res = m_api.TdbGetLinkBase( m_basename );
			}
			
			if ( (res.getReturnCode() & 1) == 1 )
			{
				if( m_bIsSorted )
				{
					m_name = (res.getParameter(0)).toString();
				}
				else
				{
					String strFieldName = (res.getParameter(0)).toString();
					CallResult resFieldNo = m_api.TdbCheckField(m_control, strFieldName);
					if ( (resFieldNo.getReturnCode() & 1) == 1 )
					{
						int nFieldNo = ((Integer)resFieldNo.getParameter(1)).intValue();
						CallResult resCursor = m_api.TdbSetCursor(0, m_control, nFieldNo, 0, 0 );
						if ( (resCursor.getReturnCode() & 1) == 1 )
						{
							int nCursor = ((Integer)resCursor.getParameter(0)).intValue();
							CallResult resLine = m_api.TdbGetLine( nCursor, 1024 );
							if( (resLine.getReturnCode() & 1) == 1 )
							{
								m_name = ((String)resLine.getParameter(0));
							}
							// The cursor is deleted whether or not the line read succeeded.
							m_api.TdbDeleteCursor( nCursor );
						}
					}
				}
			}
		}
	}

	/**
	 * @param sess the session
	 * @param isLocked whether the record is locked
	 * @param database the database of the record
	 */
	protected RecordImpl( Session sess, boolean isLocked, Database database ) 
	    throws TRIPException 
	{
		super( sess );
		m_database = database;
		m_search = null;
		m_rid = 0;
		m_ris = 0;
		m_name = "";
		// With rid 0 and an empty name, recInit only sets the base and loads nothing.
		recInit( isLocked );
	}


	/**
	 * @param sess the session
	 * @param isLocked whether the record is locked
	 * @param database the database of the record
	 * @param name the record name
	 */
	protected RecordImpl( Session sess, boolean isLocked, Database database, String name, boolean strictCheck )
	    throws TRIPException 
	{
		super( sess );
		m_database = database;
		m_search = null;
		m_rid = 0;
		m_ris = 0;
		m_name = name;
		// The id starts at 0 so that recInit resolves it from the name.
		recInit( isLocked, strictCheck );
	}


	/**
	 * @param sess the session
	 * @param isLocked whether the record is locked
	 * @param database the database of the record
	 * @param rid the record id
	 */
	protected RecordImpl( Session sess, boolean isLocked, Database database, int rid ) 
	    throws TRIPException 
	{
		super( sess );
		m_database = database;
		m_search = null;
		m_rid = rid;
		m_ris = 0;
		m_name = "";
		// With an id above 0 and an empty name, recInit loads by id and then derives the name.
		recInit( isLocked );
	}
	
	/**
	 * @param sess the session
	 * @param isLocked whether the record is locked
	 * @param ris the relative identifier in the search
	 */
	protected RecordImpl( Session sess, boolean isLocked, Search search, int ris, boolean bIsSorted )
	    throws TRIPException 
	    {
		super( sess );
		m_database = null;
		m_search = search;
		m_rid = 0;
		m_ris = ris;
		m_name = "";
		// m_bIsSorted must be set before recInit, which picks the sorted or unsorted fetch from
		// it; m_database stays null, so getDatabase returns null for search records.
		m_bIsSorted = bIsSorted;
		recInit( isLocked );
	    }

	// TRIPObject implementation
	
	protected void finalize() 
	    throws Throwable  
	{
		super.finalize();
		
		try
		{
			// Errors are swallowed so finalization never propagates; the check skips the release
			// when free already ran.
			if( (m_control != 0) && (m_api != null) )
				m_api.TdbDeleteRecordControl( m_control );
		}
		catch (Exception ex)
		{
		}
		
		m_control = 0;
		m_api = null;
		m_session = null;
		m_search = null;
		m_database = null;
		m_xmlRec = null;
		m_name = null;
		m_basename = null;
	}
	
	// TRIPObject implementation
	
	public void free()
	{
		// After free, m_api is null, so any later method that reaches the server cannot be used;
		// the control check lets free and finalize both run without a second release.
		if( (m_control != 0) && (m_api != null) )
			m_api.TdbDeleteRecordControl( m_control );
		
		m_control = 0;
		m_api = null;
		m_session = null;
		m_search = null;
		m_database = null;
		m_xmlRec = null;
		m_name = null;
		m_basename = null;
	}

	// Record interface implementation
	
	/**
	 * Returns the record id, querying the server if it is not known yet.
	 * @return rid or 0, if could not be evaluated
	 */
    public int getRID()
	{
		if( m_rid == 0 )
		{
			// Queried lazily; the id is in parameter 1, and a failed query leaves 0 to be returned
			// and retried on the next call.
			CallResult res = m_api.TdbRecordInfo(m_control, TRIPapi.RECORDINFO_RID);
			if ( (res.getReturnCode() & 1) == 1 )
			{
				m_rid = ( (Integer)res.getParameter(1) ).intValue();
			}
		}
		
		return m_rid;
	}

	public int getRIS()
	{
		return m_ris;
	}


	public String getName()
	{
		return m_name;
	}
  
	public Search getSearch()
	{
		return m_search;
	}
  
	public boolean isLocked()
	{
		return m_islocked;
	}

	/**
	 * Is this a new record?
	 * 
	 * This method is this far only functional after a put()
	 * 
	 * @return boolean
	 */
	public boolean isNew()
	{
		return m_bIsNew;
	}
	
	public TField field(int fieldNumber) 
		throws TRIPException
	{
		return new TFieldImpl( this, fieldNumber );
	}

	public TField field( String fieldname ) 
		throws TRIPException
	{
		return new TFieldImpl( this, fieldname );
	}
	
	public PartRecord part( int partNumber ) 
		throws TRIPException
	{
		return new PartRecordImpl( this, partNumber );
	}
	
	public PartRecord part( String partname ) 
		throws TRIPException
	{
		return new PartRecordImpl( this, partname, false );
	}
	
	public int getPartCount()
		throws TRIPException
	{
		int partCount = 0;
		
		// A cursor at field 0 covers the whole record.
		CallResult res = m_api.TdbSetCursor (0, m_control, 0, 0, 0);
		if( (returnCode( res ) & 1) != 1 )
			throwException( res, "TdbSetCursor" );
		int cursor = ((Integer)res.getParameter(0)).intValue();
		
		res = m_api.TdbPartCount(cursor);
		// The cursor is deleted before the count result is checked, so it is released on both
		// paths.
		m_api.TdbDeleteCursor(cursor);
		if( (returnCode( res ) & 1) != 1 )
			throwException( res, "TdbPartCount" );
		partCount = ((Integer)res.getParameter(0)).intValue();
		
		return partCount;
	}
	
	public PartRecord newPart()
		throws TRIPException
	{
		return new PartRecordImpl( this, null, true );
	}
	
	public PartRecord newPart( String partname ) 
		throws TRIPException
	{
		return new PartRecordImpl( this, partname, true );
	}
	
	public Database getDatabase()
	{
		return m_database;
	}

    public String getBaseName()
	{
		return m_basename;
	}
	
	public void load( String buffer ) 
	    throws TRIPException
	{
		// Switches to write mode even for records opened unlocked; the mode is not restored
		// afterwards.
		CallResult res = m_api.TdbSetBase( m_control, m_basename, TRIPapi.MODE_WRITE );
		if ( (returnCode( res ) & 1) != 1 )
			throwException( res, "TdbSetBase" );
		
		res = m_api.TdbSetCursor(0, m_control, 0, 0, 0);
		if( (returnCode( res ) & 1) != 1 )
			throwException( res, "TdbSetCursor" );
		
		int cursor = ((Integer)res.getParameter(0)).intValue();
		
		res = m_api.TdbPutRecordBuffer( cursor, buffer );
		m_api.TdbDeleteCursor(cursor);
		// On failure, result parameters 0 to 2 locate the offending part, field and item for the
		// message.
		if ( (returnCode( res ) & 1) != 1 )
			throwException( res, "TdbPutRecordBuffer reported error in part " + 
					res.getParameter(0) + ", field " + res.getParameter(1) + ", item " + res.getParameter(2) );
	}
	
	/**
	 * add a record to the database <code>baseName</code>
	 *    
	 * @param baseName the baseName to add to
	 * @return rid
	 */
	public int addRecord( String baseName )
		throws TRIPException
	{
		CallResult res = null;
		CallResult rec = null;
		int rid = 0;
		
		// Copies the current record into another base. The control is switched to copy mode for
		// baseName and written, then switched back to its own base and mode, and the record is
		// reloaded so the control points at the original record again.
		res = m_api.TdbSetBase( m_control, baseName, TRIPapi.MODE_COPY );
		if ( res.getReturnCode() != 1 )
			throwException( res, "TdbSetBase" );
		
		res = m_api.TdbPutRecord( m_control );
		if ( (res.getReturnCode() & 1) == 1 )
		{
			rid = ((Integer)res.getParameter(0)).intValue();
		}
		
		m_api.TdbSetBase( m_control, m_basename, m_islocked ? TRIPapi.MODE_WRITE : TRIPapi.MODE_READ );
		
		if ( (m_ris != 0) && (m_search != null) )
		{
			rec = m_api.TdbGetRecordInSearchRis( m_control, m_search.getSearchNumber(), m_ris );
		}
		else
		{
			rec = m_api.TdbGetRecordInBase( m_control, m_rid );
		}
		
		// The put result is checked only after restoring, so a failed copy still leaves the
		// control on the original base before throwing.
		if ( (res.getReturnCode() & 1) != 1 )
			throwException( res, "TdbPutRecord" );
		
		return rid;
	}
	
	public void put()
		throws TRIPException
	{
		// The put runs only when setting the base returns exactly 1; otherwise that failing result
		// reaches the shared check below. On success, the id returned in parameter 0 is stored.
		CallResult res = m_api.TdbSetBase( m_control, m_basename, 2 );
		if ( 1 == res.getReturnCode() )
		{
			res = m_api.TdbPutRecord( m_control );	
			if ( (res.getReturnCode() & 1) == 1 )
			{
				m_rid = ((Integer)res.getParameter(0)).intValue();
			}
		}
		
		if ( (returnCode( res ) & 1) != 1 )
			throwException( res );
		
		m_bIsNew = false;
		// Either of these two return codes marks the record as newly created; any other success
		// leaves isNew false.
		if( (res.getReturnCode() == 33539) || (res.getReturnCode() == 33891) )
		    m_bIsNew = true;
	}
	
	public void index()
		throws TRIPException
	{
		// getRID may contact the server when the id is not known yet.
		CallResult res = m_api.TdbIndex( getBaseName(), getRID() );	
		if ( (returnCode( res ) & 1) != 1 )
			throwException( res, "TdbIndex" );
	}
	
	public void remove()
		throws TRIPException
	{
		// Set write lock
		CallResult res = m_api.TdbSetBase( m_control, m_basename, TRIPapi.MODE_WRITE );
		if ( (res.getReturnCode() & 1) != 1 )
			throwException( res );
		
		// Reloads by id before deleting, so the record named by m_rid is deleted rather than
		// whatever the control last held.
		res = m_api.TdbGetRecordInBase( m_control, m_rid );
		if ( (res.getReturnCode() & 1) != 1 )
			throwException( res );
		
		res = m_api.TdbDeleteRecordInBase( m_control );
		if ( (res.getReturnCode() & 1) != 1 )
			throwException( res );
		
		// Remove record control data needed by the session object.
		// The record object is still accessible.
		m_api.TdbDeleteRecordControl( m_control );
		m_control = 0;
		m_rid = 0;
		
	}
	  
	public int getControl()
	{
		return m_control;
	}

	public int getHitPartCount()
		throws TRIPException
	{
		// Both values come from one TdbHitParts call, with the count in parameter 0 and the
		// highest hit part in 2, and stay cached for the object's life; getMaxHitPart shares this
		// cache.
		if( m_nHitPartCount < 0 || m_nMaxHitPart < 0 )
		{
			CallResult res = m_api.TdbHitParts( m_control );
			if ( (res.getReturnCode() & 1) != 1 )
				throwException( res, "TdbHitParts" );

			m_nHitPartCount = ((Integer)res.getParameter(0)).intValue();
			m_nMaxHitPart = ((Integer)res.getParameter(2)).intValue();
		}

		return m_nHitPartCount; 
  	}

	public int getMaxHitPart()
		throws TRIPException
	{	
		if( m_nHitPartCount < 0 || m_nMaxHitPart < 0 )
		{
			CallResult res = m_api.TdbHitParts( m_control );
			if ( (res.getReturnCode() & 1) != 1 )
				throwException( res, "TdbHitParts" );

			m_nHitPartCount = ((Integer)res.getParameter(0)).intValue();
			m_nMaxHitPart = ((Integer)res.getParameter(2)).intValue();
		}
		
		return m_nMaxHitPart;
   	}

	public PartRecord hitPart( int hitPartNumber )
		throws TRIPException
	{
		PartRecord parrec = null;
		CallResult res = m_api.TdbGetHitPart( m_control, hitPartNumber );
		if ( (res.getReturnCode() & 1) != 1 )
			throwException( res, "TdbGetHitPart" );
		
		// The server maps the hit number to a real part number, and PartRecordImpl receives that
		// part number.
		int partNr = ((Integer)res.getParameter(0)).intValue();
		parrec = new PartRecordImpl( this, partNr ); 
		
		return parrec;
	}

	public String getTimeStamp()
		throws TRIPException
	{
		CallResult res = m_api.TdbRecordInfo( m_control, TRIPapi.RECORDINFO_TSTAMP_ASCII );
		if ( (res.getReturnCode() & 1) != 1 )
			throwException( res, "TdbRecordInfo" );
	
		return (String)res.getParameter(0);
	}

	public TupleList newTupleList( String tupleListName )
		throws TRIPException
	{
		return new TupleListImpl( super.getSession(), this, null, tupleListName );
	}
	
	public XMLRecord getXmlRecord()
		throws TRIPException
	{
		// Built once and cached; a failed build leaves the field null so the next call tries
		// again.
		if ( null == m_xmlRec )
		{
			try
			{
				m_xmlRec = new XMLRecord( super.getSession(), this );
			}
			catch ( TRIPException e )
			{
				m_xmlRec = null;
				throw e;
			}
		}
		
		return m_xmlRec;
	}

}
// end RecordImpl

/*
 * Wraps one TRIP server connection, held in m_api, and caches the outcome of the last search and
 * display so callers can read counts without another server call. startSession creates the TRIPapi
 * and applies any logging settings stored earlier. It tries TdbStartTrip and, on return code -4,
 * falls back to TdbBeginTdbs, TdbShellInit and TdbCheckUser, which clears m_bV340Compatible. That
 * flag then chooses between TdbExecuteCcl and TdbShellToDao plus TdbDaoOrder in find and cclOrder,
 * and between TdbStopTrip and TdbEndTdbs in endSession. A return code counts as success when it is
 * odd, and 226 is handled as a search with no result.
 */
package com.talsatro.trip.jtk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class SessionImpl extends TRIPObject implements Session {
	
	/**
	 * Taken from parameter 0 of TdbGetSearch or TdbSearchResult, and reset to 0 when a search
	 * fails or returns 226.
	 */
	private int						m_searchNo;				/* Number of last search */
	/**
	 * Set true only when a read of the search info shows a record count above zero, or through
	 * setHits.
	 */
	private boolean					m_hits;					/* true if session has hits */
	private int						m_recordCount;			/* Number of hits in result */
	private int						m_hitCount;				/* Number of term occurrences for last search */
	/**
	 * Replaced by each database(name) call and cleared by endSession.
	 */
	private Database				m_currentBase;			/* Current database in session */
	/**
	 * Filled by display from TdbGetDisplay; getTermCount hides it when the term type is
	 * DISPLAY_THES.
	 */
	private int						m_termcount;			/* Number of terms in last TDB Display */
	/**
	 * Decides whether term() builds a thesaurus term or a plain TermImpl, and whether getTermCount
	 * returns -1.
	 */
	private int						m_termtype;				/* Term type of last TDB Display */
	/**
	 * True by default and after endSession; only the fallback start path in startSession clears
	 * it.
	 */
	private boolean					m_bV340Compatible;
	/**
	 * Upper-cased user name from a successful start, and empty before one; user() uses it to build
	 * the current user.
	 */
	private String					m_strUserName;
	/**
	 * Built lazily by user() and cleared by endSession.
	 */
	private User					m_currentUser;

	/**
	 * Reinitialized in place on later calls, so every caller of sortedSearch shares this one
	 * object.
	 */
	private Search					m_sortedSearch;			/* Cached search reused by sortedSearch */ 
	/**
	 * Parameter 0 of a successful order in cclOrder; it keeps its old value when the order fails.
	 */
	private int						m_nOrderType;
	
	/**
	 * Window handle from TdbCheckScreenWindow; 0 means none was obtained, and endSession then
	 * skips deleting it.
	 */
	private int						m_nSysinfoWindow; 		/* Sysinfo window */
	private int						m_nHistoryWindow;		/* History window */
	/**
	 * An empty string means the version has not been fetched yet; endSession empties it again.
	 */
	private String					m_strViewVersion=""; 	/* Cache for TDB$IMPORT("TVVERSIONINFO") */

	/**
	 * The logging settings are stored so startSession can apply them to each new TRIPapi.
	 */
	private int						m_nLoglevel;
	/**
	 * When null while m_logFileName is set, startSession logs to the file instead of a stream.
	 */
	private OutputStream			m_logOS;
	private String					m_logFileName;
	private int						m_nLogAppend;

	
	
	/**
	 * Constructor.
	 */
	protected SessionImpl() {
		m_api = null;
		m_searchNo	= 0;
		m_hits = false;
		m_recordCount = 0;
		// Starts at 1, an odd value, which the return-code checks in this class treat as success.
		m_rc = 1;
		m_currentBase = null;
		m_termcount = 0;
		m_termtype = TRIPapi.DISPLAY_NORMAL;
		m_bV340Compatible = true;
		m_strUserName = "";
		m_currentUser = null;
		m_sortedSearch = null;
		m_nLoglevel = 0;
		m_nOrderType = 0;
		// Standard output is the default log stream, but it is used only when the log level is
		// above 0.
		m_logOS = System.out;
		
		m_nSysinfoWindow = 0;
		m_nHistoryWindow = 0;
		
		init( this );
	}


	
	/**
	 * Ends a still-open session when the object is finalized; m_api is null before startSession
	 * and after endSession.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if( m_api != null )
			endSession();
	}
	
	
	

	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#setLogging(int, java.io.OutputStream)
	 */
	public synchronized void setLogging(int loglevel, OutputStream logStream) throws IllegalArgumentException {
		// An out-of-range level is rejected before any setting changes.
		if( loglevel < 0 || loglevel > 5 )
			throw new IllegalArgumentException("loglevel must be in range 0-5.");

		this.m_nLoglevel = loglevel;
		this.m_logOS = logStream;
		
		// The settings also go to the live API at once, so they apply without a restart.
		if( m_api != null )
			m_api.setLogging(this.m_nLoglevel, this.m_logOS);
	}

	
	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#setLogging(int, java.lang.String, int)
	 */
	public synchronized void setLogging(int loglevel, String fileName,
			int append) throws IllegalArgumentException, IOException {
		if( loglevel < 0 || loglevel > 5 )
			throw new IllegalArgumentException("loglevel must be in range 0-5.");

		this.m_nLoglevel = loglevel;
		// Clearing the stream makes startSession choose file logging for a later connection.
		m_logOS = null;
		m_logFileName = fileName;
		m_nLogAppend = append;
		
		if( m_api != null )
			m_api.setLogging(this.m_nLoglevel, fileName, append);
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#startSession(java.lang.String, int, java.lang.String, java.lang.String, int)
	 */
	public synchronized int startSession(String server, int port, String user, String password, int timeoutInSeconds)
		throws TRIPException, UnknownHostException, IOException {
		// Charset option 0 makes the full overload call TdbStartTrip without a charset argument.
		return this.startSession(server, port, user, password, timeoutInSeconds, "", 0);
	}

	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#startSession(java.lang.String, int, java.lang.String, java.lang.String, int, java.lang.String)
	 */
	public synchronized int startSession(String server, int port, String user, String password, int timeoutInSeconds, String database)
		throws TRIPException, UnknownHostException, IOException {
		return this.startSession(server, port, user, password, timeoutInSeconds, database, 0);
	}

	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#startSession(java.lang.String, int, java.lang.String, java.lang.String, int, java.lang.String, int) 
	 */
	public synchronized int startSession(String server, int port, String user, String password, 
			int timeoutInSeconds, String database, int charsetOption)
		throws TRIPException, UnknownHostException, IOException {
		
		CallResult rc = null;
		CallResult beginTdbRc;
		CallResult shellInitRc;
		
		// A new TRIPapi is created on every call, and stored logging is applied only when the
		// level is above 0.
		m_api = new TRIPapi();
		if( m_nLoglevel > 0 && m_logOS == null && m_logFileName != null )
			m_api.setLogging(m_nLoglevel, m_logFileName, m_nLogAppend);
		else if( m_nLoglevel > 0 )
			m_api.setLogging(m_nLoglevel, m_logOS);
		
		// A null database is sent as an empty string.
		if( database == null ) 
			database = "";
		
		/*
		 * Always use cmd queue.
		 */
		m_api.setUseCmdQueue(true);
		
		if( charsetOption == 0 )
			rc = m_api.TdbStartTrip(server, port, user, password, timeoutInSeconds, database);
		else
			rc = m_api.TdbStartTrip(server, port, user, password, timeoutInSeconds, database, charsetOption);
		
		// -4 from TdbStartTrip starts the fallback sequence. Each step there is checked on bit 0;
		// on failure the API is ended if it was begun, dropped, and the last return code is
		// returned.
		if (rc.getReturnCode() == -4) {

			/* Fall back to TdbBeginTdbs / TdbShellInit / TdbCheckUser */
			beginTdbRc = m_api.TdbBeginTdbs(server, port, database);
			if( (returnCode(beginTdbRc) & 1) != 1 ) {
				m_api.logger.fatalError("Failed to start TRIP session. Error #" + m_rc + ": " + m_tdbMsg);
				m_api = null;
				return getLastReturnCode();
			}

			shellInitRc = m_api.TdbShellInit(timeoutInSeconds);
			if( (returnCode(shellInitRc) & 1) != 1 ) {
				m_api.logger.fatalError("Failed to start TRIP session. Error #" + m_rc + ": " + m_tdbMsg);
				m_api.TdbEndTdbs();
				m_api = null;
				return getLastReturnCode();
			}

			rc = m_api.TdbCheckUser(user, password);
			if( (returnCode(rc) & 1) != 1 ) {
				m_api.logger.fatalError("Failed to start TRIP session. Error #" + m_rc + ": " + m_tdbMsg);
				m_api.TdbEndTdbs();
				m_api = null;
				return getLastReturnCode();
			}
			
			// Reaching this line means the fallback succeeded, so later calls use the non-V340
			// paths.
			m_bV340Compatible = false;
		}
		
		// At this point rc holds either the TdbStartTrip result or the TdbCheckUser result.
		if( (returnCode(rc) & 1) == 1 ) {
			// Connection was successful. Store the user name in upper case.
			m_strUserName = user.toUpperCase();

			CallResult rc2;
			// Each window is defined at 20 by 80 and its handle is then queried. A failed
			// definition goes to throwException, and a failed check leaves the handle at 0.
			rc2 = m_api.TdbDefineWindow(TRIPapi.HISTORY_WINDOW, 20, 80);
			if( (rc2.getReturnCode() & 1) != 1 )
				throwException(rc2, "TdbDefineWindow");
			
			rc2 = m_api.TdbCheckScreenWindow(TRIPapi.HISTORY_WINDOW);
			if( (rc2.getReturnCode() & 1) != 0 )
				m_nHistoryWindow = (Integer)rc2.getParameter(0);

			rc2 = m_api.TdbDefineWindow(TRIPapi.SYSINFO_WINDOW, 20, 80);
			if( (rc2.getReturnCode() & 1) != 1 )
				throwException(rc2, "TdbDefineWindow");
			
			rc2 = m_api.TdbCheckScreenWindow(TRIPapi.SYSINFO_WINDOW);
			if( (rc2.getReturnCode() & 1) != 0 )
				m_nSysinfoWindow = (Integer)rc2.getParameter(0);
		}
		else {
			// A failed start is only logged here, and its code is still returned below.
			m_api.logger.fatalError("Failed to start TRIP session. Error #" + m_rc + ": " + m_tdbMsg);
		}
		
		return returnCode(rc); 	
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#endSession()
	 */
	public int endSession() {
		int rc;
		
		// With no session there is nothing to end, so 1 (success) is returned.
		if( m_api == null )
			return 1;
		
		/* Remove sysinfo and history window */
		if( m_nSysinfoWindow != 0 )
			m_api.TdbDeleteWindow(m_nSysinfoWindow);
		if( m_nHistoryWindow != 0 )
			m_api.TdbDeleteWindow(m_nHistoryWindow);
		
		// The stop call matches how startSession connected.
		if( IsV340Compatible() )
			rc = returnCode(m_api.TdbStopTrip());
		else
			rc = returnCode(m_api.TdbEndTdbs());
		
		// The cached objects and the version string are dropped so a later session starts fresh.
		m_currentBase = null;
		m_currentUser = null;
		m_strViewVersion = "";
		
		m_api = null;
		m_bV340Compatible = true;
		
		return rc;
	}
	
	

	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#getMessage(int)
	 */
	public String getMessage(int messageNumber) throws TRIPException {

		// Requires a started session; parameter 0 of the reply holds the message text.
		CallResult rc = m_api.TdbMessage(messageNumber);
		if( (rc.getReturnCode() & 1) != 1 )
			throwException(rc);

		return (String)rc.getParameter(0);
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#find(java.lang.String)
	 */
	public int find(String query) {
		// The command word is read from the shell symbol whose name is padded with spaces to 16
		// characters. The query is appended after one space.
		CallResult rc1 = m_api.TdbShellSymbol("FIN             ");
		if ((returnCode(rc1) & 1) != 1)
			return returnCode(rc1);
		String fin = (String)rc1.getParameter(0);
		fin = fin + " " + query;

		// The counters are cleared first, so a failed search leaves no stale result behind.
		m_hitCount = 0;
		m_recordCount = 0;
		m_searchNo = 0;
		m_hits = false;

		CallResult rc2;
		// In both paths, 226 is not a failure. In the non-V340 path, TdbDaoOrder runs only when
		// TdbShellToDao parsed the query.
		if( m_bV340Compatible ) {
			rc2 = m_api.TdbExecuteCcl(fin);
			if( ((rc2.getReturnCode() & 1) != 1)
			    && (rc2.getReturnCode() != 226) )
				return returnCode(rc2);
		} else {
			rc2 = m_api.TdbShellToDao(fin);
			/* Ok if not error or DAO parse error */
			if ((rc2.getReturnCode() & 1) == 1) {
				rc2 = m_api.TdbDaoOrder();
				if( (rc2.getReturnCode() & 1) != 1 ) 
					return returnCode(rc2);
			}
			else if ( rc2.getReturnCode() != 226) {
				return returnCode(rc2);
			}
		}

		// Search 0 is read for the current result: parameters 0, 1 and 2 are the search number,
		// record count and hit count. A record count of 0 leaves m_hits false.
		if (rc2.getReturnCode() != 226){
			CallResult rc3 = m_api.TdbGetSearch(0);
			if ((rc3.getReturnCode() & 1) != 1)
				return returnCode(rc3);

			m_searchNo    = (Integer)rc3.getParameter(0);
			m_recordCount = (Integer)rc3.getParameter(1);
			m_hitCount    = (Integer)rc3.getParameter(2);
			if (m_recordCount > 0) 
				m_hits = true;
		} else {
			m_searchNo = 0;
		}

		// This returns the execute or DaoOrder code, not the code from reading the search info.
		return returnCode(rc2);
	}	
	
	
	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#cclOrder(java.lang.String)
	 */
	public int cclOrder(String ccl) {
		
		CallResult rc1;
		CallResult rc2;
		// The non-V340 path returns early if the CCL does not translate to DAO; only a parsed
		// order reaches TdbDaoOrder.
		if( m_bV340Compatible ) 
			rc1 = m_api.TdbExecuteCcl(ccl);
		else {
			rc1 = m_api.TdbShellToDao(ccl);
			// If TDB$SHELLTODAO returns with an error then just return
			if( (rc1.getReturnCode() & 1) != 1 )
				return returnCode(rc1);
			// TDB$SHELLTODAO successfully parsed CCL and translated to DAO. Now do some ORDERing 
			rc1 = m_api.TdbDaoOrder();
		}
		
		int rc = rc1.getReturnCode();
		
		// First pass: 226 clears the search state. A success whose order type yields a search
		// reads search 0, through TdbSearchResult in the V340 path or TdbGetSearch otherwise.
		if( ((rc & 1) == 1) || (rc == 226) ) {
			if (rc == 226) {
				m_hits = false;
				m_hitCount = 0;
				m_recordCount = 0;
				m_searchNo = 0;
			} else {
				m_nOrderType = (Integer)rc1.getParameter(0);

				if( m_nOrderType == TRIPapi.ORDERTYPE_BASE || m_nOrderType == TRIPapi.ORDERTYPE_CALL
						|| m_nOrderType == TRIPapi.ORDERTYPE_DELETE_SEARCH || m_nOrderType == TRIPapi.ORDERTYPE_FIND
						|| m_nOrderType == TRIPapi.ORDERTYPE_FIND_SAVE || m_nOrderType == TRIPapi.ORDERTYPE_FUZZ
						|| m_nOrderType == TRIPapi.ORDERTYPE_RENUM ) {
					/* Success ordering result search. Get order result info */
					m_searchNo = 0;
					
					if( m_bV340Compatible ) 
						rc2 = m_api.TdbSearchResult(m_searchNo);
					else
						rc2 = m_api.TdbGetSearch(m_searchNo);
					
					if( (rc2.getReturnCode() & 1) != 1 )
						return returnCode(rc2);
					
					// The same three parameters as in find, written into the cached counts.
					m_searchNo = (Integer)rc2.getParameter(0);
					m_recordCount = (Integer)rc2.getParameter(1);
					m_hitCount = (Integer)rc2.getParameter(2);

					/* Return code 227 counts as no hits */
					if( rc != 227 && (m_recordCount > 0) )
						m_hits = true;
					else
						m_hits = false;
				}
			}
		}
		
		// Second pass: for find-like order types, the search info is read again from
		// TdbGetSearch(0). It overwrites the first pass, except for ORDERTYPE_FIND with the listed
		// codes, where the first pass values stay.
		rc = rc1.getReturnCode();
		if( (rc & 1) == 1 ) {
			if( m_nOrderType == TRIPapi.ORDERTYPE_FIND || m_nOrderType == TRIPapi.ORDERTYPE_BASE
					|| m_nOrderType == TRIPapi.ORDERTYPE_FUZZ || m_nOrderType == TRIPapi.ORDERTYPE_FIND_SAVE ) {
				if( m_nOrderType == TRIPapi.ORDERTYPE_FIND
						&& (rc == 34947 || rc == 34979 || rc == 33379 || rc == 34467  || rc == 34595) )
				{
					/*
					 * For these return codes of order type 3 the search info is left unchanged.
					 */
				}
				else
				{
					/*
					 * Refresh the search info from the current search.
					 */
					rc2 = m_api.TdbGetSearch(0);
					if ( (rc2.getReturnCode() & 1) != 1 )
						return returnCode(rc2);

					m_searchNo = (Integer)rc2.getParameter(0);
					m_recordCount = (Integer)rc2.getParameter(1);
					m_hitCount = (Integer)rc2.getParameter(2);
					
					// Here m_hits is only ever set true, so a false from the first pass survives a
					// zero count.
					if( m_recordCount > 0 )
						m_hits = true;
				}
			}
		}
		else if( rc == 226 ) {
			m_hits = false;
			m_recordCount = 0;
			m_hitCount = 0;
			m_searchNo = 0;
		}

		return returnCode(rc1);
	}
	

	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#getOrderType()
	 */
	public int getOrderType() {
		return m_nOrderType;
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#database(java.lang.String)
	 */
	public Database database(String name) {

		// Each call builds a new DatabaseImpl and makes it current, replacing any earlier one.
		m_currentBase = new DatabaseImpl(this, name, false);
		return m_currentBase;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#currentBase()
	 */
	public Database currentBase() {

		return m_currentBase;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#cluster(java.lang.String)
	 */
	public Cluster cluster(String name) throws TRIPException {

		return new ClusterImpl(this.getSession(), name);
	}
	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#newCluster(java.lang.String, java.lang.String, boolean)
	 */
	public Cluster newCluster(String name, String description, boolean create) throws TRIPException {

		return new ClusterImpl(this.getSession(), name, description, create);
	}


	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#search(int)
	 */
	public Search search(int searchNumber) throws TRIPException {

		// Unlike sortedSearch, this returns a fresh SearchImpl on every call.
		return new SearchImpl(this, searchNumber, false);
	}

	public Search sortedSearch(int searchNumber) throws TRIPException {

		// Callers still holding the earlier result see it reinitialized to the new search number.
		if( m_sortedSearch == null )
			m_sortedSearch = new SearchImpl(this, searchNumber, true);
		else
			((SearchImpl)m_sortedSearch).reinitialize(searchNumber, true);
		
		return m_sortedSearch;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#hasHits()
	 */
	public boolean hasHits() {

		return m_hits;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#setHits(boolean)
	 */
	public void setHits(boolean hits) {
		this.m_hits = hits;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#getSearchNumber()
	 */
	public int getSearchNumber() {

		return m_searchNo;
	}

	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#setSearchNumber(int)
	 */
	public void setSearchNumber(int searchNumber) {

		m_searchNo = searchNumber;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#getRecordCount()
	 */
	public int getRecordCount() {

		return m_recordCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#setRecordCount(int)
	 */
	public void setRecordCount(int recordCount) {

		m_recordCount = recordCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#getHitCount()
	 */
	public int getHitCount() {

		return this.m_hitCount;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#setHitCount(int)
	 */
	public void setHitCount(int hitCount) {

		m_hitCount = hitCount;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#defineDateForm(int,
	 *      java.lang.String)
	 */
	public void defineDateForm(int formNumber, String format) throws TRIPException {

		CallResult rc1;

		// The form number is sent negated, so form 3 goes to TdbShellDefDateform as -3.
		rc1 = m_api.TdbShellDefDateform(-formNumber, format);
		if ( (rc1.getReturnCode() & 1) != 1 )
			throwException(rc1, "TdbShellDefDateform");
	}


	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#display(java.lang.String)
	 */
	public void display(String displayClause) throws TRIPException {

		CallResult rc1, rc2, rc3;
		String display, fin;
		
		// Like find, the shell symbol's command word is prefixed to the clause. The order always
		// runs through TdbExecuteCcl, whatever the compatibility flag, and TdbGetDisplay then
		// supplies the term count and type.
		rc1 = m_api.TdbShellSymbol("DIS             ");
		if( (rc1.getReturnCode() & 1) != 1 )
			throwException(rc1, "TdbShellSymbol");

		display = (String)rc1.getParameter(0);
		fin = display + " " + displayClause;

		rc2 = m_api.TdbExecuteCcl(fin);
		if( (rc2.getReturnCode() & 1) != 1 )
			throwException(rc2, "TdbExecuteCcl");

		rc3 = m_api.TdbGetDisplay();
		if( (rc3.getReturnCode() & 1) != 1 )
			throwException(rc3, "TdbGetDisplay");

		m_termcount = (Integer)rc3.getParameter(0);
		m_termtype = (Integer)rc3.getParameter(1);
	}

	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#getTermCount()
	 */
	public int getTermCount() {
		
		// Thesaurus displays report -1 instead of a count.
		if( m_termtype == TRIPapi.DISPLAY_THES )
			return -1;
		else
			return m_termcount;
	}

	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#getTermType()
	 */
	public int getTermType() {

		return m_termtype;
	
	}
	

	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#term(int)
	 */
	public Term term(int nodeNumber) throws TRIPException {
		
		if( m_termtype == TRIPapi.DISPLAY_THES )
			return ThesTermImpl.create(this, nodeNumber);
		else
			return new TermImpl(this, nodeNumber);
	}


	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#user(java.lang.String)
	 */
	public User user(String userName) throws TRIPException {

		return new UserImpl(this, userName);
	}
	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#newUser(java.lang.String, java.lang.String)
	 */
	public User newUser(String userName, String password) throws TRIPException {

		// The user is created on the server first, and is only wrapped once that succeeds.
		CallResult rc1 = m_api.TdbCreateUser(userName, password);
		if( (rc1.getReturnCode() & 1) != 1 )
			throwException(rc1, "TdbCreateUser");
		
		return new UserImpl(this, userName);
	}


	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#group(java.lang.String)
	 */
	public Group group(String groupName) throws TRIPException {
		/*
		 * Try to add a fictitious user to the group in
		 * order to get an error if the group is not usable
		 */
		CallResult rc1 = m_api.TdbAddMember(groupName, "xyzxyz");

		/* Remove the fictitious member again */
		m_api.TdbDeleteMember(groupName, "xyzxyz");

		// The probe member is deleted before the result is checked. Only 9698 and 9826 raise an
		// exception; any other result, success included, returns a GroupImpl.
		if (rc1.getReturnCode() == 9698)
			throw new TRIPException(rc1.getReturnCode(), "Group " + groupName + " does not exist.");
		else if (rc1.getReturnCode() == 9826)
			throw new TRIPException(rc1.getReturnCode(), "You are not the creator of group " + groupName);

		return new GroupImpl(this, groupName);
	}
	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#group(int)
	 */
	public Group group(int groupNumber) throws TRIPException {

		// The number is resolved to a name, and the group then goes through the same name-based
		// check.
		CallResult rc1 = m_api.TdbGetGroupName(groupNumber);
		if( (returnCode(rc1) & 1) != 1 )
			throwException(rc1, "TdbGetGroupName");
		
		return group((String)rc1.getParameter(0));
	}
	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#newGroup(java.lang.String)
	 */
	public Group newGroup(String groupName) throws TRIPException {

		CallResult rc1 = m_api.TdbCreateGroup(groupName);
		if( (rc1.getReturnCode() & 1) != 1 )
			throwException(rc1, "TdbCreateGroup");
		
		return new GroupImpl(this, groupName);
	}

	
	/* (non-Javadoc)
	 * @see com.talsatro.trip.jtk.Session#changePassword(java.lang.String, java.lang.String)
	 */
	public void changePassword(String userName, String password) throws TRIPException {

		CallResult rc1 = m_api.TdbChangePassword(userName, password);
		if( (rc1.getReturnCode() & 1) != 1 )
			throwException(rc1, "TdbChangePassword");
	}


	public boolean IsV340Compatible() {

		return m_bV340Compatible;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatro.trip.jtk.Session#getServerDate()
	 */
	public Date getServerDate() throws TRIPException {
		
		String dateStr, timeStr = "";
		String sep_str = "--";

		// The server date and time strings are fetched separately and joined with a space before
		// parsing.
		CallResult rc1 = m_api.TdbCurrentDate();
		if ((returnCode(rc1) & 1) != 1)
			throwException(rc1, "TdbCurrentDate");
		
		dateStr = (String)rc1.getParameter(0);

		CallResult rc2 = m_api.TdbCurrentTime();
		if ((returnCode(rc2) & 1) != 1)
			throwException(rc2, "TdbCurrentTime");
		
		timeStr = (String)rc2.getParameter(0);

		/*
		 * Gather information about date format
		 */
		int date_form_nr = user().getUserProfile().dateform_nr;
		if (date_form_nr > 0) {
			sep_str = user().getUserProfile().dateform_sep;
			if (sep_str.length() == 0)
				sep_str = "--";
			else if (sep_str.length() == 1)
				sep_str = sep_str + sep_str;
		} else {
			// With no profile form, a non-V340 session uses form 1 with "--". A V340 session asks
			// the server, and if that fails the form stays at most 0 and the default case applies.
			if (!IsV340Compatible()) {
				date_form_nr = 1;
				sep_str = "--";
			} else {
				/* Get this info from server */
				CallResult rc3 = m_api.TdbSessionInfo(TRIPapi.SESSIONINFO_DATEFORM);
				if ((returnCode(rc3) & 1) == 1) {
					date_form_nr = (Integer) rc3.getParameter(1); // date form number
					sep_str = (String) rc3.getParameter(0); // separators
				}
			}
		}

		/*
		 * Construct Java date format
		 */
		String fmt = "";
		// Each form number maps to a SimpleDateFormat pattern, with the first separator between
		// the first two fields and the second between the last two; form 11 with "./" gives
		// "dd.MM/yyyy".
		switch (date_form_nr) {
		case 16: /* yyyymmdd */
			fmt = "yyyyMMdd";
			break;

		case 1: /* yyyy-mm-dd */
			fmt = "yyyy" + sep_str.charAt(0) + "MM" + sep_str.charAt(1) + "dd";
			break;

		case 2: /* yyyy-m-d */
			fmt = "yyyy" + sep_str.charAt(0) + "M" + sep_str.charAt(1) + "d";
			break;

		case 11: /* dd-mm-yyyy */
			fmt = "dd" + sep_str.charAt(0) + "MM" + sep_str.charAt(1) + "yyyy";
			break;

		case 12: /* d-m-yyyy */
			fmt = "d" + sep_str.charAt(0) + "M" + sep_str.charAt(1) + "yyyy";
			break;

		case 3: /* yy-m-d */
			fmt = "yy" + sep_str.charAt(0) + "M" + sep_str.charAt(1) + "d";
			break;

		case 17: /* yymmdd */
			fmt = "yyMMdd";
			break;

		case 13: /* d-m-yy */
			fmt = "d" + sep_str.charAt(0) + "M" + sep_str.charAt(1) + "yy";
			break;

		case 6: /* mm-dd-yyyy */
			fmt = "MM" + sep_str.charAt(0) + "dd" + sep_str.charAt(1) + "yyyy";
			break;

		case 7: /* m-d-yyyy */
			fmt = "M" + sep_str.charAt(0) + "d" + sep_str.charAt(1) + "yyyy";
			break;

		case 8: /* m-d-yy */
			fmt = "M" + sep_str.charAt(0) + "d" + sep_str.charAt(1) + "yy";
			break;

		case 4: /* yyyy-mmm-d */
			fmt = "yyyy" + sep_str.charAt(0) + "MMM" + sep_str.charAt(1) + "d";
			break;

		case 14: /* d-mmm-yyyy */
			fmt = "d" + sep_str.charAt(0) + "MMM" + sep_str.charAt(1) + "yyyy";
			break;

		case 5: /* yy-mmm-d */
			fmt = "yy" + sep_str.charAt(0) + "MMM" + sep_str.charAt(1) + "d";
			break;

		case 9: /* mmm-d-yyyy */
			fmt = "MMM" + sep_str.charAt(0) + "d" + sep_str.charAt(1) + "yyyy";
			break;

		case 15: /* d-mmm-yy */
			fmt = "d" + sep_str.charAt(0) + "MMM" + sep_str.charAt(1) + "yy";
			break;

		case 10: /* mmm-d-yy */
			fmt = "MMM" + sep_str.charAt(0) + "d" + sep_str.charAt(1) + "yy";
			break;

		default:  /* yyyy-mm-dd */ 
			// Blank separators here are replaced by "--", giving "yyyy-MM-dd".
			if( sep_str.trim().length() == 0 )
				sep_str = "--";

			fmt = "yyyy" + sep_str.charAt(0) + "MM" + sep_str.charAt(1) + "dd";
			break;
		}
		fmt = fmt + " HH:mm:ss";

		/*
		 * Convert server date to a Java Date
		 */
		try {
			return new SimpleDateFormat(fmt).parse(dateStr + " " + timeStr);
		} catch (ParseException e) {
			// A parse failure becomes a TRIPException with code 0 and the parser's message.
			throw new TRIPException(0, "SimpleDateFormat.parse", e.getMessage());
		}
	}



	/**
	 * Returns the live TRIPapi, or null before startSession and after endSession.
	 */
	public TRIPapi api() {

		return m_api;
	}



	/**
	 * Built once from the stored user name and cached until endSession.
	 */
	public User user() throws TRIPException {
		
		if (m_currentUser != null) 
			return m_currentUser;

		m_currentUser = user(m_strUserName);
		
		return m_currentUser;
	}
	
	
	public boolean groupMember(String groupName) throws TRIPException {
		
		CallResult rc1 = m_api.TdbxCheckGroup(groupName);
		
		// Only a return code of exactly 1 counts as membership; other odd codes return false.
		return (returnCode(rc1) == 1);
	}

	
	@Override
	public int getLastReturnCode() {
		return super.getLastReturnCode();
	}
	
	@Override
	public String getLastReturnMessage() {
		return super.getLastReturnMessage();
	}




	public void setComforter(Comforter comforter) throws TRIPException {

		// Any return code with bit 0 clear raises the exception.
		if( (returnCode(m_api.setComforter(comforter)) & 1) != 1 )
			throw new TRIPException("Comforter is not installed");

	}

	/**
	 * Checks if the current VIEW version is equal to, or later than the stated parameters.
	 * V3.7-5 would be given as parameters majorVer=3 and minorVer=7
	 *
	 * @param majorVer    Version before the "." in the View version string,
	 *                       which denotes the major revision of View
	 *
	 * @param minorVer    Version between the "." and the "-" in the View version string,
	 *                       which denotes the minor revision of View
	 *
	 * @return true or false depending on whether the current View version
	 *            is equal to, or later than the stated parameters.
	 */
	@Override
	public boolean checkViewVersion(int majorVer, int minorVer) {
		final FilterData java_text_filter = new FilterData();
		int cur_major, cur_minor;
	
        cur_major = 0;
        cur_minor = 0;
	
        // The version is fetched only while the cache is empty. It is read by exporting the
        // "tvversioninfo" filter, with the text taken from the filter buffer.
        if( m_strViewVersion.length() == 0 ) {

	        java_text_filter.tdb_options = 4;
	        java_text_filter.filter_name     = "tvversioninfo";

	        if( (returnCode(m_api.TdbExport( java_text_filter )) & 1) != 1 )
	        	return false;
	        
	        // Cache the View version string for the rest of the session
	        m_strViewVersion = new String( java_text_filter.buffer, 0, java_text_filter.buffer_length );
        }
        
	    if( m_strViewVersion.length() > 0 ) {
		
	        // The version is parsed as "major.minor-rest"; "3.7-5" gives 3 and 7, so (3,7) and
	        // (2,9) return true and (3,8) returns false. Without a dot and a later dash both stay
	        // 0. Non-numeric text before the dot makes parseInt throw NumberFormatException.
	        final int firstDotIdx = m_strViewVersion.indexOf('.');
	        final int firstDashIdx = m_strViewVersion.indexOf('-', firstDotIdx + 1);
				
	        if( firstDotIdx >= 0 && firstDashIdx >= 0 ) {
				cur_major = Integer.parseInt( m_strViewVersion.substring(0, firstDotIdx) );
				cur_minor = Integer.parseInt( m_strViewVersion.substring(firstDotIdx + 1, firstDashIdx) );
	        }
	    }

        if( (cur_major > majorVer) || ( (cur_major == majorVer) && (cur_minor >= minorVer) ) )
        	return true;
        
        return false;
	}
	
	
	
}

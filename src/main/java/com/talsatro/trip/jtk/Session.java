package com.talsatro.trip.jtk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * The <code>Session</code> interface allows to setup and start 
 * a new TciP Session with a TRIP server. 
 * a connection has to be established between 
 * client and server. 
 * 
 * <pre>
 * <code>
 *  try 
 *  {
 *    sess.startSession( host, port, username, password, lang );
 *  } 
 *  catch(TRIPException e) 
 *  {
 *    System.out.println(e.getMessage() + "\n" + e.getDetail());
 *    return;
 *  }
 * </code>
 * </pre>
 *  @see com.talsatro.trip.jtk.TRIPConfig
 *
 */


public interface Session
{
	
	
	/**
	   * starts a new session.
	   *
	   * @param host the server hostname
	   * @param port the port number 
	   * @param username the user to be logged on
	   * @param password the password
	   * @param lang the NLS language id 
	   * @return sessionID
	   * @exception TRIPException
	   * @see com.talsatro.trip.jtk.TRIPException
	   * @throws UnknownHostException
	   * @throws IOException
	   */
	public int startSession(String host, int port, 
			String username, String password, int lang ) 
	        throws TRIPException, UnknownHostException, IOException;
	/**
	   * starts a new session.
	   *
	   * @param host the server hostname
	   * @param port the port number
	   * @param username the user to be logged on
	   * @param password the password
	   * @param lang the NLS language id
	   * @param database name of database to connect to
	   * @return sessionID
	   * @exception TRIPException
	   * @see com.talsatro.trip.jtk.TRIPException
	   * @throws UnknownHostException
	   * @throws IOException
	   */
	public int startSession(String host, int port, 
			String username, String password, int lang, String database ) 
	        throws TRIPException, UnknownHostException, IOException;
	
	
	/**
	   * Starts a new session with a specific access mode 
	   *
	   * @param host the server hostname
	   * @param port the port number 
	   * @param username the user to be logged on
	   * @param password the password
	   * @param lang the NLS language id 
	   * @param database name of database to connect to
	   * @param mode the access mode of the new session.  
	   * @return sessionID
	   * @exception TRIPException
	   * @see com.talsatro.trip.jtk.TRIPException
     * @throws UnknownHostException
     * @throws IOException
	   */
	public int startSession(String host, int port, 
			String username, String password, int lang, 
			String database, int mode ) 
	        throws TRIPException, UnknownHostException, IOException;
 
	/**
	   * ends the session
	   */
	public int endSession();
		
	/**
	   * retrieves the message text equivalent to the message number <code>retcode</code> memorized internally by the Session object instance.
	   * 
	   * @param retCode the server-generated return code
	   * @returns returnMessage
	   * @see com.talsatro.trip.jtk.Constants
	   * @exception TRIPException
	   * @throws TRIPException
	   */
	  public String getMessage(int retCode)
	   throws TRIPException;

	   /**
	     * Retrieves a new Database object representing a database of <code>baseName</code>
	     * <p>
	      *
	     * @param baseName the database name
	     * @return Base       
	     */
    public Database database( String baseName );
    
	/**
	 * return the current default database
	 * 
	 * @return Base 
	 */
		public Database currentBase();
  
		/**
		 * retrieves a new <code>Cluster</code> object representing 
	     * cluster <code>name</code>
	     * <p>
		 * 
		 * @param name the cluster name 
		 * @return Cluster  a new cluster object
		 * @exception TRIPException
		 * @throws TRIPException
		 */
	    public Cluster cluster( String name )
            throws TRIPException;
	    
		/**
		 * create a new cluster 
		 * 
		 * @param name the cluster name 
		 * @param basename optional database name
		 * @param add the add flag passed on for the database
		 * @return Cluster a new cluster object
		 * @exception TRIPException
		 * @throws TRIPException
		 */
	    public Cluster newCluster( String name, String basename, boolean add )
	    	throws TRIPException;
	    
    
  /**
   * Finds information that satisfies a specified criteria, a query, a 
   * command search or set operation. 
   * 
   * This is a broad
   * term in this case since a find statement could have any of the above
   * mentioned criterias
   * <p>
   * returns the search number.
   * <p>
   * Simple find statement:
   * <pre>
   * <code>
   * int s;
   * s = aSession.find("programming");      // find "programming"
   * s = aSession.find("programming,aut="); // find "programming" in 
   *                                        // author field
   * s = aSession.find( "summary " +
   *                    "computerized occurrence of programming as any" +
   *  				  "field" );           // Find records that 
   *                                         // contains the
   *                                         // word "programming"
   * s = aSession.find( "record 1 to 10" );  // find records when
   *                                         // the record-size
   *                                         // is superior to 10 KB 
   * s = aSession.find( "(hvudspr and begrepp),aut=" )
   *                                         // operator and     
   *  </code>
   * </pre>
   *  
   * </p>
     *         Supports each and all additional field qualifiers, any additional
     *     term qualifiers, and all relational qualifiers.
     *         Uses the normal CCL operators - and\not\or.
     *         
     *         Possible use for this method:
     *    - complex search operations without relational queries
     *    - complex boolean operations on a sorted record set
     *    - complex boolean operations on a set
     *    - get information from connected databases like server-generated
     * initiated resets and server-generated broadcasts.
     *    - an event list can also be sorted
     *
     * @param expression a find expression in standard CCL format.
     * @return the search number
     */
	public int find( String expression );
 
	/**
	 * Lists and stores information that satisfies a specified criteria. like a query 
	 * or command with user defined sorting. 
	 * 
	 * <p>
	 * Simple cclOrder statement:
	 * <pre>
	 * <code>
	 * s = aSession.cclOrder("programming");                // find   "programming" 
	 * s = aSession.cclOrder("computerized," +
	 *                       "computerized occurrence (unit_1 within da");
	 * s = aSession.cclOrder("programming,aut," +
	 *                        "comparative studies of / computerized ");
	 *                                                                  
	 * </code>
	 * </pre>
	  *  
	  *   
	  *         Supports each and all additional qualifiers and 
	  *     any additional term qualifiers, and all relational 
	  *     qualifiers.
	  *         Uses the normal CCL operators - and\not\or.
	  *     To be used value search with temporary index
	  *
	  * @param expression the expression
	  * @return the search number
	  */
public int cclOrder( String expression );


		    /**
		     * Returns order type
		     * 
		     * @return the order type
		     */
		public int getOrderType();
	
	/**
	  * returns the search with the given number
	  * 
	  * @return the search
	  */
	public Search search( int searchNumber )
		throws TRIPException;

	/**
	  * returns the sorted search with the given number
	  * 
	  * @return the sorted search
	  */
	public Search sortedSearch( int searchNumber )
    	throws TRIPException;
	
	/**
	   * returns true if anyHits.
	   *
	   * @return true if there are hits in the current search
	   */
	  public boolean hasHits();
	 /**
	     * set to <tt>true</tt> if there are anyHits.
	     *
	 	 * @param anyHits set to true or false
	     */
	  public void setHits( boolean anyHits );

	  /**
	   * The search number. A search result creates a server internal number of 
	   * that search. 
	   * @return the search number
	   */
	public int getSearchNumber();

	/**
	   * A search result creates a server internal number of that search. 
	 * Set to 0 when no search is done.
	 * <p>
	 * 
	 * @param searchNumber the searchNumber
	 */
	public void setSearchNumber( int searchNumber );

	/**
	   * returns the number of records found in the current search. 
	 * <p>
	 * 
	 * @return the number of records  
	 */
	public int getRecordCount();

	/**
	 * Set the number of records found in a search. 
 	 * <p>
	 * 
	 * @param recordCount the record count
	 */
	public void setRecordCount( int recordCount );

	/**
	 *  returns number of hits in the current search.
	 *
	 *
	 * @return number of hits
	 */
	public int getHitCount();

	/**
	 * sets the number of hits in the current search.
	 * <p>
	 * 
	 * @param hitCount number of hits
	 */
	public void setHitCount( int hitCount );
	
	public boolean IsV340Compatible();
	
	/**
     * Defines the date format (Dfield) using the upto five
     * external formatting parameters. Refers to other <em>  expressions </em>
     * to view set values.
     *
     * @param formNumber The date form number (1-5). 1 is default.
     * @param dateForm MAexpression giving the form picture. See doc.
     */
	public void defineDateForm(int formNumber, String dateForm)
		throws TRIPException;

	/**
	 * display defined settings or database and field information.
	 * 
	 * <p>
	 * <br>
	 * b1.display("database"); - display database information<br>
	 * b1.display("field"); - display field information<br>
	 * b1.display("dateform %1"); - display dateform 1<br>
	 * b1.display("year 1"); - display year "from value" setting<br>
	 * b1.display("year 2"); - display year "to value" setting<br>
	 * <p>
	 * <br>
	 * From value of the year is used when using 394,394L,994,994T dateoform or R/RT format.<br>
	 * To value of the year is used when using 394T or 994T date form.<br>
	 * Switching of values from default values (0/1900 and 99/1999) is done using searching.<br> 
	 * all set-provided expressions and all database and literal expressions.<br>
	 *
	 * @param displayItem the item to display
	 */
	public void display(String displayItem) 
		throws TRIPException;
	
	/**
	 * returns number of term index entries found in the last index scan request 
	 *
	 * @return the number of term index entries
	 */
	public int getTermCount();
	  /**
	   * returns the termType
	 * <p>
       * 0 = requested term file <br>
       * 1 = term file
	 * <p>
	 * 
	 * @return the term type
	 */
	public int getTermType();
	/**
	   * scans a standard index file and returns a sorted list of content.
	 * <p>
	 * 
	 * @param termNumber number of entries to scan
	 * @return the term
	 */
	public Term term( int termNumber )
        throws TRIPException;
	
	  /**
	   * returns information related to yourself. This information
	 * includes bid, usid and valid license service class codes as 
	 * depicted below:<br>
	 * 'U'  Use server <br>
	 * 'M' Begrepps server <br>
	 * 'A' Administration client <br>
	 *  Primitive method.
	 * @return the user
	 */
	public User user()
	    throws TRIPException;
	
	  /**
	   * retrieves the user with the given name.
	 *
	 * @param userName the name of the user to get
	 * @return the user object
	 * @exception TRIPException
	 * @see com.talsatro.trip.jtk.TRIPException
	 * @throws TRIPException
	 */
	public User user( String userName )
        throws TRIPException;
	
	/**
	 * creates a new user in the system (if possible).  
	 *                  
	 * @param username the name of the new user
	 * @param password the password of the new user
	 * @return the user
	 * @exception TRIPException
	 * @see com.talsatro.trip.jtk.TRIPException
	 * @throws TRIPException
	 */
	public User newUser( String username, String password )
        throws TRIPException;

	/**
	 * retrieves information about the specified group.
	 * @param groupName the name of the group
	 * @return the group object
	 * @exception TRIPException
	 * @see com.talsatro.trip.jtk.TRIPException
	 * @throws TRIPException
	 */
	public Group group( String groupName )
        throws TRIPException;
	
	/**
	 * retrieves information about the specified group.
	 * @param groupNumber the number of the group to get information about
	 * @return the group object
	 * @exception TRIPException
	 * @see com.talsatro.trip.jtk.TRIPException
	 * @throws TRIPException
	 */
	public Group group( int groupNumber )
        throws TRIPException;
	
	/**
	 * creates a new group in the system.
	 * @param agroupName the name of the new group
	 * @return the group object
	 * @throws TRIPException
	 */
	public Group newGroup( String agroupName )
		throws TRIPException; 

	/**
	 * Changes the password of the current user
	 * 
	 * @param oldPassword the password you want to change
	 * @param newPassword the new password
	 * @see com.talsatro.trip.jtk.Constants
	 * @throws TRIPException
	 */
	public void changePassword( String oldPassword, String newPassword )
		throws TRIPException;
	
	  /**
	   *  retrieves the server date. Primitive method.
	   * <p>
	   *
	 * @return the server date
	 * @exception TRIPException
	 */
	public Date getServerDate()
        throws TRIPException;

	/**
	 * Gives direct access to the low-level server calls behind this session.
	 */
	public TRIPapi api();
	
	/**
	 * checks to see if I am a member of this group
	 * @param groupname the name of the group
	 * @return true if I am a member of this group
	 * @exception TRIPException
	 * @see com.talsatro.trip.jtk.Constants
	 * @throws TRIPException
	 */
	public boolean groupMember( String groupname )
        throws TRIPException;

	/**
	 * Get last return code from server
	 * @return last return code from server
	 */
	public int getLastReturnCode();
	
	/**
	 * Get last return message text from server
	 * @return last return message text from server
	 */
	public String getLastReturnMessage();

	/**
	 * Enable logging to the given stream.
	 * 
	 */
	public void setLogging( int logservice, OutputStream out ) 
    	throws IllegalArgumentException;
	
	/**
	 * Enable logging to the given file.
	 * 
	 */
	public void setLogging( int logservice, String fileName, int bufferSize ) 
    	throws IllegalArgumentException, IOException;

	/**
	 * Define a callback object that will get information
	 * about long running methods executed on the server
	 * 
	 */
	public void setComforter( Comforter comforter ) 
    	throws TRIPException;


}// end Session

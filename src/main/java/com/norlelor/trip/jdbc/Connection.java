package com.norlelor.trip.jdbc;

import com.norlelor.trip.sql.TSqlApi;
import com.talsatro.trip.jtk.Session;
import com.talsatro.trip.jtk.SessionManager;
import com.talsatro.trip.jtk.TRIPException;
import com.talsatro.trip.util.TfxLogger;

import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Map;

/**
 * Concrete implementation of a JDBC connection.
 */
public class Connection extends AbstractConnection implements java.sql.Connection
{
    boolean _autoCommit = true;
    boolean _readOnly = false;
    /**
     * Stays true until openConnection succeeds, and close sets it back.
     */
    boolean _isClosed = true; // connection is opened just from method #openConnection
    
    int _isolationLevel;
    
    Session _session = null;

    String _url = null;
    String  _host = "localohst";
    int     _port = 23457;
    String  _userName = null;
    String  _password = null;
    int     _language = 0;
    String  _iniFile = "";
    
    //
    TSqlApi _sql;
	private boolean _bQuiet;
	private String _strSql;
	private boolean _bAtEnd;
    String _strEnc;
    
    //
    TfxLogger logger=null;
    
    private DatabaseMetaData _metaData = null;
    
    private Map _typeMap = null;

	private SQLDateFormInfo _datehelper = new SQLDateFormInfo();
	private SQLDateForm _dateform = null;
    
    private String catalogName = null;
    
    /**
     * Construct connection objects.
     */
    public Connection(Driver drv)
    {
        super();
        logger = drv.getLogger();
    }
    
    protected TfxLogger getLogger()
    {
        return logger; 
    }
    
    /**
     * Method for connection initialization
     *   
     * @param host IP address of the host with running CC
     * @param port Port number of running CC
     * @param username Username
     * @param password Password
     * @param language Language number
     * @param iniFile Path to ini file
     * @throws SQLException in case something's gone wrong.
     */
    public void openConnection(String host, int port, String username, String password, int language, String iniFile)
    throws SQLException
    {
        // Null credentials become empty strings, so the username check below covers both cases.
        String usernm = (username == null) ? "" : username;
        String passwd = (password == null) ? "" : password;

        logger.debug("opening Connection : " + host + " " + port + " " + usernm + " "
            + language + " " + iniFile);  
        try
        {
            Session s = SessionManager.session();

            // Checked before startSession, so no session is attempted without a user (SQLState
            // 28000).
            if(usernm.length() == 0)
			    throw new SQLException("No username specified.", "28000");
                
            int rc = s.startSession(host, port, usernm, passwd, language, iniFile);

            // lowest bit of the return code signals success
            if( (rc & 1) == 0)
            {
                logger.debug("Fail to start a tripjtk session.");
			    // An even return code fails, and the session's last message goes into the
			    // exception with SQLState 08004.
			    throw new SQLException("Error starting session: " + s.getLastReturnMessage(), "08004");
            }
            logger.debug("Starting a tripjtk session successfully.");
            // State is assigned only after the session started, so a failed open leaves _isClosed
            // true and _session null.
            _sql = new TSqlApi(s);
            
            _session = s;
            _bQuiet = false;
		    _bAtEnd = true;
            _strEnc = _sql.getEncoding();
            _isClosed = false;

		    // The formatter comes from this session's API and is handed out through
		    // getDateFormatter.
		    _dateform = _datehelper.getFormatter(s.api());
		    
            // Stored upper-cased, and getSchema reports it in this form.
            _userName = usernm.toUpperCase();
        
            _url = "jdbc:tieto:trip://" + host + ":" + port;
            if(iniFile != null && iniFile.length() > 0)
                _url += ";iniFile=" + iniFile;
            _url += ";language=" + language;
            
        } 
        catch (java.net.UnknownHostException e)
        {
            // UnknownHostException is a subclass of IOException, so it must be caught before the
            // IOException clause to keep its own message.
            throw new SQLException("Unable to connect to " + host, "08006", e);
        }
        catch (TRIPException e)
        {
            throw new SQLException("Unable to login to " + host + " as " + usernm, "08006", e);
        }
        catch (IOException e)
        {
            throw new SQLException("I/O error while connecting to " + host, "08006", e);
        }
    }
    
    /**
     * Sets the database catalog (for compatibility only).
     * <P>
     * @param catalog name of the catalog
     * @throws SQLException in case something's gone wrong.
     */
    public void setCatalog(String catalog)
        throws SQLException
    {
        catalogName = catalog;
    }
    
    /**
     * Gets the database catalog (for compatibility only).
     * <P>
     * @throws SQLException in case something's gone wrong.
     * @return connection catalog name.
     */
    public String getCatalog()
        throws SQLException
    {
        return catalogName;
    }

    /**
     * Creates a Statement with default values.
     * <P>
     * @throws SQLException in case something's gone wrong.
     * @return a statement.
     */
    public java.sql.Statement createStatement()
        throws SQLException
    {
        int nResultSetType = ResultSet.TYPE_FORWARD_ONLY;
        int nResultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
        return createStatement(nResultSetType, nResultSetConcurrency);
    }

	SQLDateForm getDateFormatter()
	{
		return _dateform;
	}

    protected String getUserName()
    {
        return _userName;
    }
    
    protected String getURL()
    {
        return _url;
    }

    protected Session getTRIPSession()
    {
        return _session;
    }
    
    /**
     * Executes a COMMIT statement.
     * <P>
     * @throws SQLException in case something's gone wrong.
     */
    public void commit()
        throws SQLException
    {
        // Runs COMMIT as SQL text on a fresh statement; the autocommit flag is not consulted.
        java.sql.Statement stmt = createStatement();
        stmt.execute("COMMIT");
        stmt.close();
    }

    /**
     * Executes a ROLLBACK statement.
     * <P>
     * @throws SQLException in case something's gone wrong.
     */
    public void rollback()
        throws SQLException
    {
        java.sql.Statement stmt;
        stmt = createStatement();
        // ROLLBACK is issued the same way as COMMIT, on a statement closed right after.
        stmt.execute("ROLLBACK");
        stmt.close();
    }
    
    /**
     * Prepared only accepted named paramters.
     * <P>
     * @param sql a query to preprocess and store for repeated execution.
     * @throws SQLException in case something's gone wrong.
     * @return a prepared statement.
     */
    public java.sql.PreparedStatement prepareStatement(String sql)
    throws SQLException
    {
		logger.debug("conn:new prep");
		    return new PreparedStatement(this, sql);
    }
    
    /**
     * Prepared only accepted named paramters.
     * <P>
     * @param sql a query to preprocess and store for repeated execution.
     * @param resultSetType ignored.
     * @param resultSetConcurrency ignored.
     * @throws SQLException in case something's gone wrong.
     * @return a prepared statement.
     */
    public PreparedStatement prepareStatement(String sql,
        int resultSetType,
        int resultSetConcurrency)
    throws SQLException
    {
		// Type and concurrency are ignored; the statement gets only the SQL.
		return new PreparedStatement(this,  sql);     
    }
    
    /**
     * Creates/returns a DatabaseMetaData object for this connection.
     * <P>
     * @throws SQLException in case something's gone wrong.
     * @return a DatabaseMetaData.
     */
    public java.sql.DatabaseMetaData getMetaData()
        throws SQLException
    {
        // Created on first request and reused for the life of the connection.
        if (_metaData == null)
            _metaData = new DatabaseMetaData(this);
        return _metaData;
    }
    
    /**
     * Creates a Statement with specified values.
     * <P>
     * @param resultSetType result set type passed to the statement.
     * @param resultSetConcurrency result set concurrency passed to the statement.
     * @throws SQLException in case something's gone wrong.
     * @return a statement.
     */
    public java.sql.Statement createStatement(int resultSetType,
        int resultSetConcurrency)
    throws SQLException
    {
        // Type and concurrency are only recorded on the statement.
        Statement statement = new Statement(this);
		statement.setResultSetType(resultSetType);
		statement.setResultSetConcurrency(resultSetConcurrency);
        return statement;
    }

    /**
     * Return the current type map.
     * <P>
     * @throws SQLException in case something's gone wrong.
     * @return map containing mapping to UDTs. 
     */
    public Map getTypeMap()
    throws SQLException
    {
        return _typeMap;
    }
    
    /**
     * Set the current type map, which maps UDTs to Java types.
     * <P>
     * @param map mapping of UDTs to java classes.
     * @throws SQLException in case something's gone wrong.
     */
    public void setTypeMap(java.util.Map map)
        throws SQLException
    {
        _typeMap = map;
    }
    


    /**
     * Specify if the default db behaviour should be to commit after each statement 
     * execution.
     * <P>
     * @param autoCommit true if autocommit required.
     * @throws SQLException in case something's gone wrong.
     */
    public void setAutoCommit(boolean autoCommit)
        throws SQLException
    {
        // Only stored; commit and rollback in this class do not read it.
        _autoCommit = autoCommit;
    }
    
    /**
     * Returns value of autocommit flag.
     * <P>
     * @throws SQLException in case something's gone wrong.
     * @return true if autocommit is set.
     */
    public boolean getAutoCommit()
        throws SQLException
    {
        return _autoCommit;
    }
    
    /**
     * Sets the readonly flag. 
     * <P>
     * @param readOnly true to set readonly. 
     * @throws SQLException in case something's gone wrong.
     */
    public void setReadOnly(boolean readOnly)
        throws SQLException
    {
        // Only stored; nothing in this class enforces it.
        _readOnly = readOnly;
    }
    
    /**
     * Returns true if readonly is set, false otherwise.
     * <P>
     * @throws SQLException in case something's gone wrong.
     * @return true if readonly was set.
     */
    public boolean isReadOnly()
        throws SQLException
    {
        return _readOnly;
    }
    
    /**
     * Close current connection.
     * <P>
     * @throws SQLException in case something's gone wrong.
     */
    public void close()
        throws SQLException
    {
        // endSession is called only when a session exists, so closing twice or before opening just
        // resets the flags.
        if (_session != null)
            _session.endSession();
        _session = null;
        _isClosed = true;
    }
    
    /**
     * Returns true if connection was closed.
     * <P>
     * @throws SQLException in case something's gone wrong.
     * @return true if connection was closed.
     */
    public boolean isClosed()
        throws SQLException
    {
        return _isClosed;
    }

    /**
     * Sets the given schema name to access.
     * 
     * @throws SQLException
     */
     public void setSchema(String schema) throws SQLException
     {
     }

    /**
     * Retrieves the current schema name.
     * @return
     * @throws SQLException
     */
     public String getSchema() throws SQLException
     {
         // The schema is the upper-cased user name, or "" before a connection opens. setSchema
         // ignores its argument, so this never changes.
         return _userName != null ? _userName : "";
     }
}

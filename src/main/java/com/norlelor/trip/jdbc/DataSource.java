package com.norlelor.trip.jdbc;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class DataSource
extends DriverProperties
implements javax.sql.DataSource, javax.naming.Referenceable, Serializable
{
    // internals
    String _url;
    
    String _host;
    int _port;
    String _userName;
    String _password;
    int _language;
    String _iniFile;
    
    /**
     * Driver used to create connections for this datasource.
     */
    private static Driver _driver;
    
    /**
     * Log destination.
     */
    protected transient PrintWriter _logWriter = null;
    
    /**
     * One driver is shared by every DataSource. If it cannot be built, class initialization fails
     * and the class is unusable.
     */
    static
    {
        try
        {
            _driver = new Driver();
        }
        catch(Exception x)
        {
            throw new RuntimeException("Unable to load TRIPsql JDBC driver.", x);
        }
    }
    
    /**
     * Construct a datasource object.
     */
    public DataSource()
    {
    }
    
    /**
     * Method returns the driver's connection with stored DB information. <p>
     * 
     * @return
     * @throws SQLException in case something's gone wrong.
     */
    public java.sql.Connection getConnection()
    throws SQLException
    {
        // Both the URL and the properties come from the values stored in this DataSource.
        return _driver.connect(createUrl(), getProperties());

    }
    
    /**
     * Method returns the driver's connection with stored DB information. <p>
     * 
     * @param username DB login name
     * @param passwd DB login password
     * @return
     * @throws SQLException in case something's gone wrong.
     */
    public java.sql.Connection getConnection(String username, String passwd)
        throws SQLException
    {
        // The per-call credentials are set on a separate DriverProperties built from this one, not
        // on this object.
        DriverProperties dp = new DriverProperties(this);
        
        dp.setUser(username);
        dp.setPassword(passwd);
        
        return _driver.connect(createUrl(), dp.getProperties());
    }
    
    /**
     * Returns logwriter or null if none.
     * @return
     * @throws SQLException in case something's gone wrong.
     */
    public PrintWriter getLogWriter()
        throws SQLException
    {
        return _logWriter;
    }
    
    /**
     * Sets logwriter for this datasource and all connections made from it.
     * @param out
     * @throws SQLException in case something's gone wrong.
     */
    public void setLogWriter(PrintWriter out)
        throws SQLException
    {
        _logWriter = out;
        // The driver is static, so this logger applies to connections from every DataSource, not
        // only this one.
        _driver.setLogger(JdbcLogger.createLogger(out));    
    }
    
    /**
     * Not implemented.
     * @param seconds
     * @throws SQLException in case something's gone wrong.
     */
    public void setLoginTimeout(int seconds)
        throws SQLException
    {
    }
    
    /**
     * Not implemented.
     * @return
     * @throws SQLException in case something's gone wrong.
     */
    public int getLoginTimeout()
        throws SQLException
    {
        // 0 is the JDBC value for no specific login timeout; the setter stores nothing.
        return 0;
    }
        
    public void setUrl(String url)
        throws SQLException
    {
        // A null result means the driver did not accept the URL, and that is reported as SQLState
        // 42000.
        Properties props = _driver.parseURL(url, getProperties());
    
        if (props != null)
            assignValues(props);
        else
            throw new SQLException("Invalid URL.", "42000");
    }
    
    public void setURL(String url)
        throws SQLException
    {
        // Alternate spelling of setUrl with the same behaviour.
        setUrl(url);
    }
    
    /**
     * Create a reference to this object.
     * @throws NamingException in case something's gone wrong.
     * @return Reference  
     */
    public Reference getReference()
        throws NamingException
    {
        String factoryName = "com.norlelor.trip.jdbc.DataSourceFactory";

        // The factory name must stay in step with DataSourceFactory, which rebuilds the object
        // from this reference.
        Reference ref = new Reference(getClass().getName(), factoryName, null);
        
        // add field references(database Name, data sources, profile details etc)
        ref.add(databaseName.getRef());
        ref.add(dataSourceName.getRef());
        ref.add(description.getRef());
        ref.add(networkProtocol.getRef());
        ref.add(password.getRef());
        ref.add(portNumber.getRef());
        ref.add(roleName.getRef());
        ref.add(serverName.getRef());
        ref.add(user.getRef());
        ref.add(language.getRef());
        ref.add(iniFile.getRef());
        // The full URL is stored next to the single properties.
        ref.add(new StringRefAddr("url", createUrl())); // store the URL
        
        return ref;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        // Logging goes through setLogWriter instead.
        throw new SQLFeatureNotSupportedException();
    }
}

package com.norlelor.trip.jdbc;

import com.talsatro.trip.util.TfxLogger;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The TRIPsql JDBC driver. URL: <code>jdbc:tieto:trip://host[:port][;iniFile=file][;language=n]</code>;
 * the user and password come as properties.
 */
public class Driver implements java.sql.Driver
{
    static final int MAJOR_VERSION = 1;
    static final int MINOR_VERSION = 0;

    private TfxLogger _logger = JdbcLogger.createLogger(null);

    static
    {
        try
        {
            // Runs once when the class is initialised, so loading the class by name is enough for
            // DriverManager to offer it; a registration failure is rethrown unchecked and the
            // class fails to initialise.
            DriverManager.registerDriver(new Driver());
        }
        catch (SQLException x)
        {
            throw new RuntimeException("Unable to register TRIPsql JDBC driver.", x);
        }
    }

    public TfxLogger getLogger()
    {
        return _logger;
    }

    public void setLogger(TfxLogger logger)
    {
        _logger = logger;
    }

    /**
     * Opens a connection; null if the URL is not this driver's.
     */
    public java.sql.Connection connect(String url, Properties info)
    throws SQLException
    {
        Properties props = parseURL(url, info);
        if (props == null)
            return null;
        Connection conn = new Connection(this);
        // parseURL has already checked that the port and language parse as integers, so these
        // parseInt calls cannot fail here; an absent language becomes 0 and an absent iniFile an
        // empty string.
        conn.openConnection(props.getProperty("serverName"),
            Integer.parseInt(props.getProperty("portNumber")),
            props.getProperty("user"), props.getProperty("password"),
            Integer.parseInt(props.getProperty("language", "0")), props.getProperty("iniFile", ""));
        return conn;
    }

    public boolean acceptsURL(String url)
    {
        return parseURL(url, null) != null;
    }

    /**
     * Reads the server name, port and options of a URL into a copy of <code>defaults</code>.
     * @return the properties, or null if the URL is not a valid URL of this driver
     */
    Properties parseURL(String url, Properties defaults)
    {
        if (url == null || !url.startsWith(DriverProperties.URL_PREFIX))
            return null;
        Properties props = new Properties();
        // Defaults go in first, so URL options override same-named entries from the caller, and
        // serverName and portNumber always come from the URL.
        if (defaults != null)
            props.putAll(defaults);
        String[] parts = url.substring(DriverProperties.URL_PREFIX.length()).split(";");
        String host = parts[0];
        int colon = host.lastIndexOf(':');
        props.setProperty("portNumber", (colon >= 0) ? host.substring(colon + 1) : DriverProperties.DEFAULT_PORT);
        if (colon >= 0)
            host = host.substring(0, colon);
        if (host.length() == 0)
            return null;
        props.setProperty("serverName", host);
        for (int i = 1; i < parts.length; i++)
        {
            int eq = parts[i].indexOf('=');
            // A piece without '=' or with nothing before it rejects the whole URL; an empty value
            // such as iniFile= is kept as an empty string.
            if (eq <= 0)
                return null;
            props.setProperty(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
        }
        try
        {
            // Values taken from the defaults are checked too, so a non-numeric language in the
            // caller's properties also makes the URL unacceptable.
            Integer.parseInt(props.getProperty("portNumber"));
            Integer.parseInt(props.getProperty("language", "0"));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return props;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    throws SQLException
    {
        Properties props = parseURL(url, info);
        if (props == null)
            props = (info == null) ? new Properties() : info;
        String[] names = { "user", "password", "language", "iniFile" };
        DriverPropertyInfo[] result = new DriverPropertyInfo[names.length];
        for (int i = 0; i < names.length; i++)
        {
            result[i] = new DriverPropertyInfo(names[i], props.getProperty(names[i]));
            // Only user is marked required; a value is null where neither the URL nor info
            // supplies it.
            result[i].required = (i == 0);
        }
        return result;
    }

    public int getMajorVersion()
    {
        return MAJOR_VERSION;
    }

    public int getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}

/*
 * Base for the clob class, giving free and the ranged getCharacterStream, both of which throw
 * SQLFeatureNotSupportedException; the shown Clob overrides neither.
 */
package com.norlelor.trip.jdbc;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class AbstractClob
{
    public void free()
    throws SQLException 
    {
        throw new SQLFeatureNotSupportedException();
    }   
    
    public Reader getCharacterStream(long pos, long length)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
 }

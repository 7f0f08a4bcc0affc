/*
 * Base for the array class, supplying the java.sql.Array methods that take a type map. Each one
 * throws SQLFeatureNotSupportedException, so a caller who passes a custom map gets that exception
 * unless a subclass overrides the method.
 */
package com.norlelor.trip.jdbc;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;

public class AbstractArray
{
    public Object getArray(Map map)
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    public ResultSet getResultSet(long index, int count, Map map)
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    public Object getArray(long index, int count, Map map)
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    public ResultSet getResultSet(Map map)
        throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
}

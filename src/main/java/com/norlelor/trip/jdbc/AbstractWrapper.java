/*
 * Minimal java.sql.Wrapper that reports wrapping no interface, so unwrap here throws
 * SQLFeatureNotSupportedException for every class.
 */
package com.norlelor.trip.jdbc;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Wrapper;

public class AbstractWrapper implements Wrapper
{
    public boolean isWrapperFor(Class iface)
    {
        return false;
    }
        public Object unwrap(Class iface)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
}

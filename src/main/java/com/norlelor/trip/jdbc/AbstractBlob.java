/*
 * Gives blob search, write, stream-write and truncate operations that each throw
 * SQLFeatureNotSupportedException whatever their arguments, and keeps no state.
 */
package com.norlelor.trip.jdbc;

import java.io.OutputStream;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class AbstractBlob
{
    public long position(byte[] pattern, long start)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public int setBytes(long pos, byte[] bytes)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    public OutputStream setBinaryStream(long pos)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Truncating is refused like the writes, for any length including zero, so a blob's size never
     * changes through this class.
     */
    public void truncate(long len)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
}

/*
 * Supplies the result-set behaviour that needs no row data. Status queries answer fixed values: no
 * row is ever reported updated, inserted or deleted, concurrency is read-only, cursors close at
 * commit, fetching runs forward only and there are never warnings. Every update, insert, delete,
 * refresh and insert-row move throws SQLFeatureNotSupportedException, as do getters for refs, row
 * ids, NClob, SQLXML, URLs, Unicode streams, type-mapped or class-targeted objects,
 * Calendar-adjusted dates and times, and the cursor name. Each throwing method except
 * setFetchDirection gets its exception from unsupported(), and nothing is stored, so the answers
 * never vary between calls.
 */
package com.norlelor.trip.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * What a result set does not support (result sets are read-only), and what it
 * answers always the same way.
 */
public class AbstractResultSet extends AbstractWrapper
{
    /**
     * Returns the exception instead of throwing it, so each caller writes throw unsupported() and
     * the compiler sees the body end there; getters such as getRef need no dummy return value
     * after it. A fresh exception is made on each call, so its stack trace points to the method
     * that refused. Being static and package-private, the helper is open to other classes of this
     * package as well.
     */
    static SQLException unsupported()
    {
        return new SQLFeatureNotSupportedException();
    }

    /**
     * Always false, since no row can be changed through a result set built on this class; a caller
     * checking for changed rows sees none, matching ownUpdatesAreVisible and updatesAreDetected in
     * DatabaseMetaData.
     */
    public boolean rowUpdated() throws SQLException { return false; }
    public boolean rowInserted() throws SQLException { return false; }
    public boolean rowDeleted() throws SQLException { return false; }
    /**
     * Read-only is the only concurrency, matching DatabaseMetaData.supportsResultSetConcurrency,
     * which accepts only CONCUR_READ_ONLY; if one changes, the other must change with it or
     * clients get conflicting answers.
     */
    public int getConcurrency() throws SQLException { return java.sql.ResultSet.CONCUR_READ_ONLY; }
    /**
     * Cursors close at commit, the same value DatabaseMetaData.getResultSetHoldability returns and
     * the only one supportsResultSetHoldability accepts.
     */
    public int getHoldability() throws SQLException { return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    /**
     * Forward is the only direction, kept in step with setFetchDirection below, which refuses
     * every other value.
     */
    public int getFetchDirection() throws SQLException { return java.sql.ResultSet.FETCH_FORWARD; }
    /**
     * No warnings are ever collected, so null is returned and clearWarnings has nothing to clear.
     */
    public java.sql.SQLWarning getWarnings() throws SQLException { return null; }
    public void clearWarnings() throws SQLException { }

    /**
     * Accepts FETCH_FORWARD silently, since that is already the direction; FETCH_REVERSE,
     * FETCH_UNKNOWN or any other int throws SQLFeatureNotSupportedException, created here directly
     * rather than through unsupported(), with the same result for the caller.
     */
    public void setFetchDirection(int direction) throws SQLException
    {
        if (direction != java.sql.ResultSet.FETCH_FORWARD)
            throw new SQLFeatureNotSupportedException();
    }

    /**
     * Every update method, by column index or by label, for each value type and each stream-length
     * form, throws before looking at its arguments: a null value, an index out of range or an
     * unknown label all give the same feature exception, never an index or label error.
     */
    public void updateNull(int i) throws SQLException { throw unsupported(); }
    public void updateNull(String label) throws SQLException { throw unsupported(); }
    public void updateBoolean(int i, boolean x) throws SQLException { throw unsupported(); }
    public void updateBoolean(String label, boolean x) throws SQLException { throw unsupported(); }
    public void updateByte(int i, byte x) throws SQLException { throw unsupported(); }
    public void updateByte(String label, byte x) throws SQLException { throw unsupported(); }
    public void updateShort(int i, short x) throws SQLException { throw unsupported(); }
    public void updateShort(String label, short x) throws SQLException { throw unsupported(); }
    public void updateInt(int i, int x) throws SQLException { throw unsupported(); }
    public void updateInt(String label, int x) throws SQLException { throw unsupported(); }
    public void updateLong(int i, long x) throws SQLException { throw unsupported(); }
    public void updateLong(String label, long x) throws SQLException { throw unsupported(); }
    public void updateFloat(int i, float x) throws SQLException { throw unsupported(); }
    public void updateFloat(String label, float x) throws SQLException { throw unsupported(); }
    public void updateDouble(int i, double x) throws SQLException { throw unsupported(); }
    public void updateDouble(String label, double x) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(String label, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateString(int i, String x) throws SQLException { throw unsupported(); }
    public void updateString(String label, String x) throws SQLException { throw unsupported(); }
    public void updateBytes(int i, byte[] x) throws SQLException { throw unsupported(); }
    public void updateBytes(String label, byte[] x) throws SQLException { throw unsupported(); }
    public void updateDate(int i, java.sql.Date x) throws SQLException { throw unsupported(); }
    public void updateDate(String label, java.sql.Date x) throws SQLException { throw unsupported(); }
    public void updateTime(int i, Time x) throws SQLException { throw unsupported(); }
    public void updateTime(String label, Time x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(int i, Timestamp x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(String label, Timestamp x) throws SQLException { throw unsupported(); }
    /**
     * The int-length stream forms here, the long-length forms further down and the forms with no
     * length are all refused alike; the length is never read, so a negative one raises nothing
     * extra.
     */
    public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int i, Reader x, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader x, int length) throws SQLException { throw unsupported(); }
    public void updateObject(int i, Object x, int scale) throws SQLException { throw unsupported(); }
    public void updateObject(String label, Object x, int scale) throws SQLException { throw unsupported(); }
    public void updateObject(int i, Object x) throws SQLException { throw unsupported(); }
    public void updateObject(String label, Object x) throws SQLException { throw unsupported(); }
    public void updateRef(int i, Ref x) throws SQLException { throw unsupported(); }
    public void updateRef(String label, Ref x) throws SQLException { throw unsupported(); }
    /**
     * Blob and Clob updates are refused whether given as objects, streams or readers.
     */
    public void updateBlob(int i, java.sql.Blob x) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, java.sql.Blob x) throws SQLException { throw unsupported(); }
    public void updateClob(int i, java.sql.Clob x) throws SQLException { throw unsupported(); }
    public void updateClob(String label, java.sql.Clob x) throws SQLException { throw unsupported(); }
    public void updateArray(int i, java.sql.Array x) throws SQLException { throw unsupported(); }
    public void updateArray(String label, java.sql.Array x) throws SQLException { throw unsupported(); }
    public void updateRowId(int i, RowId x) throws SQLException { throw unsupported(); }
    public void updateRowId(String label, RowId x) throws SQLException { throw unsupported(); }
    public void updateNString(int i, String x) throws SQLException { throw unsupported(); }
    public void updateNString(String label, String x) throws SQLException { throw unsupported(); }
    public void updateNClob(int i, NClob x) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, NClob x) throws SQLException { throw unsupported(); }
    public void updateSQLXML(int i, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateSQLXML(String label, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String label, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int i, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(int i, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateClob(int i, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateClob(String label, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(int i, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String label, Reader x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int i, Reader x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader x) throws SQLException { throw unsupported(); }
    public void updateBlob(int i, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, InputStream x) throws SQLException { throw unsupported(); }
    public void updateClob(int i, Reader x) throws SQLException { throw unsupported(); }
    public void updateClob(String label, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(int i, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, Reader x) throws SQLException { throw unsupported(); }
    /**
     * Refs, row ids, NClob, SQLXML and URLs cannot be read; the call throws the feature exception
     * whatever index or label is given, even one that names a valid column.
     */
    public Ref getRef(int i) throws SQLException { throw unsupported(); }
    public Ref getRef(String label) throws SQLException { throw unsupported(); }
    public RowId getRowId(int i) throws SQLException { throw unsupported(); }
    public RowId getRowId(String label) throws SQLException { throw unsupported(); }
    public NClob getNClob(int i) throws SQLException { throw unsupported(); }
    public NClob getNClob(String label) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(int i) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(String label) throws SQLException { throw unsupported(); }
    public URL getURL(int i) throws SQLException { throw unsupported(); }
    public URL getURL(String label) throws SQLException { throw unsupported(); }
    /**
     * Unicode streams are refused; the method is a deprecated part of the JDBC interface.
     */
    public InputStream getUnicodeStream(int i) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(String label) throws SQLException { throw unsupported(); }
    /**
     * Neither a type map nor a target class is honoured: any getObject with a second argument
     * throws, even with an empty map or Object.class.
     */
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public <T> T getObject(int i, Class<T> type) throws SQLException { throw unsupported(); }
    /**
     * Calendar-based forms are refused, so no time-zone adjustment through a Calendar is offered;
     * the label forms below behave the same.
     */
    public java.sql.Date getDate(int i, Calendar cal) throws SQLException { throw unsupported(); }
    public Time getTime(int i, Calendar cal) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { throw unsupported(); }
    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public <T> T getObject(String label, Class<T> type) throws SQLException { throw unsupported(); }
    public java.sql.Date getDate(String label, Calendar cal) throws SQLException { throw unsupported(); }
    public Time getTime(String label, Calendar cal) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException { throw unsupported(); }
    /**
     * Inserting, updating and deleting rows are refused, consistent with the read-only concurrency
     * above.
     */
    public void insertRow() throws SQLException { throw unsupported(); }
    public void updateRow() throws SQLException { throw unsupported(); }
    public void deleteRow() throws SQLException { throw unsupported(); }
    /**
     * Refreshing and cancelling updates are refused too, though with no updates possible
     * cancelRowUpdates would have nothing to undo.
     */
    public void refreshRow() throws SQLException { throw unsupported(); }
    public void cancelRowUpdates() throws SQLException { throw unsupported(); }
    /**
     * The insert row can't be reached, and moveToCurrentRow, its counterpart, is refused as well
     * rather than treated as a no-op.
     */
    public void moveToInsertRow() throws SQLException { throw unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw unsupported(); }
    /**
     * No cursor name is given, in line with DatabaseMetaData reporting positioned updates and
     * deletes unsupported.
     */
    public String getCursorName() throws SQLException { throw unsupported(); }
}

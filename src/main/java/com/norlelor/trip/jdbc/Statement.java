/*
 * Sends SQL text through the connection's TSqlApi and gathers every returned block into one
 * ResultSet, then exposes either that result set or an update count. Only one result is held at a
 * time: each execute first closes the previous one, and closeResult resets the state to no result
 * (a null set and a count of -1). checkOpen guards execution and the getters, and fails when
 * either the statement or its connection is closed.
 */
package com.norlelor.trip.jdbc;

import com.norlelor.trip.sql.TSqlApi;
import com.norlelor.trip.sql.TSqlResult;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A statement: its SQL goes to the server's SQL filter, and the result comes
 * back in blocks, all of which are read into the result set.
 */
public class Statement extends AbstractStatement implements java.sql.Statement
{
    Connection _conn;
    ResultSet _resultSet = null;
    /**
     * -1 means no update count is available.
     */
    int _updateCount = -1;
    /**
     * Passed to every execSQL call; setMaxRows rejects negatives but allows zero.
     */
    int _maxRows = 0;
    int _fetchSize = 0;
    int _resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    int _resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    boolean _isClosed = false;

    Statement(Connection conn)
    {
        _conn = conn;
    }

    void setResultSetType(int type) throws SQLException
    {
        // Any other value, including an unknown code, is stored as given.
        if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
            throw new SQLFeatureNotSupportedException("Scroll-sensitive result sets are not supported.");
        _resultSetType = type;
    }

    void setResultSetConcurrency(int concurrency) throws SQLException
    {
        if (concurrency != ResultSet.CONCUR_READ_ONLY)
            throw new SQLFeatureNotSupportedException("Updatable result sets are not supported.");
        _resultSetConcurrency = concurrency;
    }

    void checkOpen() throws SQLException
    {
        if (_isClosed)
            throw new SQLException("Statement is closed.", "HY010");
        if (_conn.isClosed())
            throw new SQLException("Connection is closed.", "08003");
    }

    /**
     * Runs a statement; a result set is read block by block while the server has more.
     * @return true if it gave a result set, false if an update count
     */
    public boolean execute(String sql) throws SQLException
    {
        checkOpen();
        // Closing before the call means a failing execute leaves no stale result set or count
        // behind.
        closeResult();
        _conn.getLogger().debug("stmt: execute " + sql);
        TSqlApi api = _conn._sql;
        TSqlResult result = api.execSQL(sql, _maxRows);
        ResultSet rs = new ResultSet(this, _conn);
        // The first request has no block argument. Each later request passes the loop's block
        // number, starting at 1, for as long as moreData reports more. A failed block throws, and
        // the partly filled result set is dropped without being stored.
        for (int block = 1; ; block++)
        {
            if (!result.isSuccess())
                throw new SQLException(result.getReturnMsg(), "HY000", result.getReturnCode());
            rs.addBlock(result.getXML());
            if (!result.moreData())
                break;
            result = api.execSQL(sql, _maxRows, block);
        }
        // A result with no columns is treated as an update. A negative count from it is clamped,
        // so -1 becomes 0.
        if (rs._cols.isEmpty())
        {
            _updateCount = Math.max(rs._updateCount, 0);
            return false;
        }
        _resultSet = rs;
        return true;
    }

    public java.sql.ResultSet executeQuery(String sql) throws SQLException
    {
        if (!execute(sql))
            throw new SQLException("The statement gave no result set.", "HY000");
        // execute has just stored the result set it returned true for.
        return _resultSet;
    }

    public int executeUpdate(String sql) throws SQLException
    {
        if (execute(sql))
        {
            // The unwanted result set is closed before throwing, so the statement holds none
            // afterwards.
            closeResult();
            throw new SQLException("The statement gave a result set.", "HY000");
        }
        return _updateCount;
    }

    private void closeResult() throws SQLException
    {
        if (_resultSet != null)
            _resultSet.close();
        _resultSet = null;
        _updateCount = -1;
    }

    public java.sql.ResultSet getResultSet() throws SQLException
    {
        checkOpen();
        return _resultSet;
    }

    public int getUpdateCount() throws SQLException
    {
        checkOpen();
        return _updateCount;
    }

    public boolean getMoreResults() throws SQLException
    {
        checkOpen();
        // An execute yields at most one result, so moving on closes it and reports none;
        // getUpdateCount then returns -1.
        closeResult();
        return false;
    }

    public boolean getMoreResults(int current) throws SQLException
    {
        // The current flag is ignored, and the result is always closed.
        return getMoreResults();
    }

    public void close() throws SQLException
    {
        // There is no checkOpen here, so closing twice does not throw.
        closeResult();
        _isClosed = true;
    }

    public boolean isClosed() throws SQLException
    {
        return _isClosed;
    }

    public int getMaxRows() throws SQLException
    {
        return _maxRows;
    }

    public void setMaxRows(int max) throws SQLException
    {
        if (max < 0)
            throw new SQLException("Negative maximum number of rows.", "HY024");
        _maxRows = max;
    }

    public int getFetchSize() throws SQLException
    {
        return _fetchSize;
    }

    public void setFetchSize(int rows) throws SQLException
    {
        if (rows < 0)
            throw new SQLException("Negative fetch size.", "HY024");
        _fetchSize = rows;
    }

    public int getResultSetType() throws SQLException
    {
        return _resultSetType;
    }

    public int getResultSetConcurrency() throws SQLException
    {
        return _resultSetConcurrency;
    }

    public java.sql.Connection getConnection() throws SQLException
    {
        return _conn;
    }
}

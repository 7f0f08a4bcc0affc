/*
 * Splits SQL text with :name placeholders once, in the constructor, into literal text pieces and
 * parameter numbers; the setters then store each value already rendered as an SQL literal string.
 * When the statement runs, bind() splices those literals into the text and hands the finished
 * string to the inherited String overloads of execute, executeQuery and executeUpdate, so the
 * server receives plain SQL. Every parameter must be set before a run, and values stay set across
 * runs until clearParameters.
 */
package com.norlelor.trip.jdbc;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * A statement with named parameters (<code>:name</code>). Parameter n is the
 * n-th distinct name in the statement; each of its places gets the value as an
 * SQL literal when the statement runs.
 */
public class PreparedStatement extends Statement implements java.sql.PreparedStatement
{
    /** The statement's text between the parameters, and the parameters' numbers (0-based). */
    private final ArrayList<Object> _parts = new ArrayList<>();
    /**
     * Distinct parameter names in order of first appearance; a name's index plus one is its JDBC
     * parameter number.
     */
    private final ArrayList<String> _names = new ArrayList<>();
    /**
     * One rendered literal per parameter; null means not yet set, which bind rejects, while
     * setNull stores the text NULL and passes.
     */
    private final String[] _values;

    PreparedStatement(Connection conn, String sql)
    {
        super(conn);
        StringBuilder text = new StringBuilder();
        char quote = 0;
        // Example: WHERE a = :x OR b = ':y' OR c = :x yields parts {"WHERE a = ", 0, " OR b = ':y'
        // OR c = ", 0, ""} and the single name x, since quoted text is copied as is and a repeated
        // name reuses its number.
        for (int i = 0; i < sql.length(); i++)
        {
            char ch = sql.charAt(i);
            if (quote != 0)
            {
                // A doubled quote inside a literal closes and at once reopens it, so the quote
                // state stays right across ''.
                if (ch == quote)
                    quote = 0;
            }
            else if (ch == '\'' || ch == '"')
                quote = ch;
            else if (ch == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))
                && (i == 0 || sql.charAt(i - 1) != ':'))
            {
                // Reached only for a colon followed by an identifier start and not preceded by
                // another colon, so :: stays ordinary text.
                int end = i + 1;
                while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end)))
                    end++;
                String name = sql.substring(i + 1, end);
                if (!_names.contains(name))
                    _names.add(name);
                _parts.add(text.toString());
                _parts.add(_names.indexOf(name));
                text.setLength(0);
                // Moves to the name's last character, so the loop's i++ lands on the first
                // character after it.
                i = end - 1;
                continue;
            }
            text.append(ch);
        }
        // The trailing text is always added, so parts alternate text and number and both begin and
        // end with text.
        _parts.add(text.toString());
        _values = new String[_names.size()];
    }

    /** @return the statement with the parameters' values in their places */
    private String bind() throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        for (Object part : _parts)
        {
            // Text pieces are copied; an Integer piece indexes _values, and any unset parameter
            // aborts with SQLState 07001 before anything is sent.
            if (part instanceof String)
                sql.append(part);
            else if (_values[(Integer)part] == null)
                throw new SQLException("Parameter :" + _names.get((Integer)part) + " is not set.", "07001");
            else
                sql.append(_values[(Integer)part]);
        }
        return sql.toString();
    }

    private void set(int index, String literal) throws SQLException
    {
        // Valid indexes run from 1 to the number of distinct names, not the number of places.
        if (index < 1 || index > _values.length)
            throw new SQLException("Parameter index out of range: " + index, "07009");
        _values[index - 1] = literal;
    }

    public boolean execute() throws SQLException
    {
        return execute(bind());
    }

    public java.sql.ResultSet executeQuery() throws SQLException
    {
        return executeQuery(bind());
    }

    public int executeUpdate() throws SQLException
    {
        return executeUpdate(bind());
    }

    public void clearParameters() throws SQLException
    {
        java.util.Arrays.fill(_values, null);
    }

    public void setNull(int i, int sqlType) throws SQLException { set(i, "NULL"); }
    public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, "NULL"); }
    public void setBoolean(int i, boolean x) throws SQLException { set(i, x ? "TRUE" : "FALSE"); }
    public void setByte(int i, byte x) throws SQLException { set(i, Byte.toString(x)); }
    public void setShort(int i, short x) throws SQLException { set(i, Short.toString(x)); }
    public void setInt(int i, int x) throws SQLException { set(i, Integer.toString(x)); }
    public void setLong(int i, long x) throws SQLException { set(i, Long.toString(x)); }
    public void setFloat(int i, float x) throws SQLException { set(i, Float.toString(x)); }
    public void setDouble(int i, double x) throws SQLException { set(i, Double.toString(x)); }

    public void setBigDecimal(int i, BigDecimal x) throws SQLException
    {
        set(i, (x == null) ? "NULL" : x.toPlainString());
    }

    /**
     * Single quotes are doubled, so O'Hara is sent as 'O''Hara'; null becomes the bare keyword
     * NULL.
     */
    public void setString(int i, String x) throws SQLException
    {
        set(i, (x == null) ? "NULL" : "'" + x.replace("'", "''") + "'");
    }

    public void setNString(int i, String x) throws SQLException
    {
        setString(i, x);
    }

    public void setBytes(int i, byte[] x) throws SQLException
    {
        if (x == null)
        {
            set(i, "NULL");
            return;
        }
        // Each byte becomes two lowercase hex digits, the masks removing sign extension: 10 gives
        // 0a and -1 gives ff, so {10, -1} is sent as X'0aff'.
        StringBuilder hex = new StringBuilder("X'");
        for (byte b : x)
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        set(i, hex.append('\'').toString());
    }

    /**
     * Date, Time and Timestamp use their toString forms (yyyy-mm-dd, hh:mm:ss and yyyy-mm-dd
     * hh:mm:ss.fffffffff) inside a typed literal.
     */
    public void setDate(int i, java.sql.Date x) throws SQLException
    {
        set(i, (x == null) ? "NULL" : "DATE '" + x + "'");
    }

    public void setTime(int i, Time x) throws SQLException
    {
        set(i, (x == null) ? "NULL" : "TIME '" + x + "'");
    }

    public void setTimestamp(int i, Timestamp x) throws SQLException
    {
        set(i, (x == null) ? "NULL" : "TIMESTAMP '" + x + "'");
    }

    public void setObject(int i, Object x) throws SQLException
    {
        // Order matters: BigDecimal is tested before Number, and the java.sql date types before
        // java.util.Date, their superclass; any other java.util.Date is sent as a TIMESTAMP.
        if (x == null)
            setNull(i, java.sql.Types.NULL);
        else if (x instanceof String)
            setString(i, (String)x);
        else if (x instanceof BigDecimal)
            setBigDecimal(i, (BigDecimal)x);
        else if (x instanceof Number)
            set(i, x.toString());
        else if (x instanceof Boolean)
            setBoolean(i, (Boolean)x);
        else if (x instanceof java.sql.Date)
            setDate(i, (java.sql.Date)x);
        else if (x instanceof Time)
            setTime(i, (Time)x);
        else if (x instanceof Timestamp)
            setTimestamp(i, (Timestamp)x);
        else if (x instanceof java.util.Date)
            setTimestamp(i, new Timestamp(((java.util.Date)x).getTime()));
        else if (x instanceof byte[])
            setBytes(i, (byte[])x);
        else
            throw new SQLException("Unsupported parameter type: " + x.getClass().getName(), "HY105");
    }

    public void setObject(int i, Object x, int targetSqlType) throws SQLException
    {
        // The target type is not used; the literal depends only on the Java class of x.
        setObject(i, x);
    }

    public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException
    {
        // Target type and scale are not used; the value is rendered as by setObject(i, x).
        setObject(i, x);
    }
}

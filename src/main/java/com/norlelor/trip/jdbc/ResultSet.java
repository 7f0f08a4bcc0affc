/*
 * Holds a whole result in memory: addBlock parses each XML block from the server, takes the
 * columns from the first block and appends one FieldValue array per row, while the other
 * constructors build small result sets directly through addRow. A cursor index over the stored
 * rows drives navigation, and forward-only statements may only move with next. Every getter goes
 * through field(), which checks the cursor and column, records wasNull and, the first time a cell
 * with a fetch key is read, fetches the large value from the connection and keeps it; the typed
 * getters then parse the cell's text.
 */
package com.norlelor.trip.jdbc;

import com.norlelor.trip.sql.TSqlResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A result set, held in memory. The server's SQL filter gives it as XML, one
 * document a block:
 * <pre>
 * &lt;sqlresult count="update count, for a statement without result set"&gt;
 *   &lt;col name="" label="" table="" type="java.sql.Types" alttype="" typename="" size="" nullable="true" class=""/&gt; ...
 *   &lt;row&gt;&lt;v&gt;text&lt;/v&gt;&lt;v null="true"/&gt;&lt;v key="fetch key of a large value"/&gt;&lt;v&gt;&lt;v&gt;a&lt;/v&gt;&lt;v&gt;b&lt;/v&gt;&lt;/v&gt;&lt;/row&gt; ...
 * &lt;/sqlresult&gt;
 * </pre>
 * A column whose alttype is ARRAY is multi-valued: its cells hold their values
 * (of the column's type) as inner v elements. Dates and times are texts in the
 * session's date form and HH:mm:ss; a timestamp is the date, a space and the time
 * (with optional fractions of a second).
 */
public class ResultSet extends AbstractResultSet implements java.sql.ResultSet
{
    /**
     * Null for result sets built without a statement; getType then reports them as scroll
     * insensitive.
     */
    Statement _stmt;
    Connection _conn;
    ArrayList<ColMetaData> _cols = new ArrayList<>();
    ArrayList<FieldValue[]> _rows = new ArrayList<>();
    /**
     * Stays -1 unless a block carries a count attribute; a later block's count replaces an earlier
     * one.
     */
    int _updateCount = -1;
    /**
     * Cursor: 0 is before the first row, 1 to _rows.size() are rows, and _rows.size() + 1 is after
     * the last.
     */
    private int _row = 0;
    /**
     * Set by every field() call, so it describes the column read last.
     */
    private boolean _wasNull = false;
    private boolean _isClosed = false;
    /**
     * Only stored and returned; all rows are already in memory.
     */
    private int _fetchSize = 0;
    /**
     * Text encoding given to new cells, replaced by the connection's _strEnc when it has one; a
     * fetched large value may bring its own.
     */
    private String _encoding = "ISO-8859-1";

    ResultSet(Statement stmt, Connection conn)
    {
        _stmt = stmt;
        _conn = conn;
        if (conn != null && conn._strEnc != null)
            _encoding = conn._strEnc;
    }

    /** The result set of an array: columns INDEX and VALUE, one row a value. */
    ResultSet(ColMetaData meta, ArrayList values)
    {
        this((Statement)null, null);
        // INDEX numbers the values from 1, so values {"a", "b"} give rows (1, a) and (2, b); VALUE
        // takes the array column's table, type and date formatter.
        _cols.add(new ColMetaData(1, "INDEX", "INDEX", "", "INTEGER", Types.INTEGER, 0, 10, false, null));
        _cols.add(new ColMetaData(2, "VALUE", "VALUE", meta.tblName, meta.typeName, meta.colType, 0,
            meta.maxLen, true, meta.getDateFormatter()));
        for (int i = 0; i < values.size(); i++)
            addRow(i + 1, values.get(i));
    }

    /** An empty result set with these columns, to be filled with addRow. */
    ResultSet(Connection conn, String[] names, int[] types)
    {
        // Column ids are 1-based; the type name comes from JDBCType.valueOf, which throws
        // IllegalArgumentException for a code it does not know.
        this(null, conn);
        for (int i = 0; i < names.length; i++)
            _cols.add(new ColMetaData(i + 1, names[i], names[i], "", JDBCType.valueOf(types[i]).getName(),
                types[i], 0, 0, true, null));
    }

    void addRow(Object... values)
    {
        // Each value is stored as its toString text and null as an all-null FieldValue, i.e. SQL
        // NULL; the row is as wide as the argument list.
        FieldValue[] row = new FieldValue[values.length];
        for (int i = 0; i < values.length; i++)
        {
            row[i] = new FieldValue(_encoding);
            if (values[i] != null)
                row[i].value = values[i].toString();
        }
        _rows.add(row);
    }

    /** Reads one block of the server's XML: the columns (of the first block) and the rows. */
    void addBlock(byte[] xml) throws SQLException
    {
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature set a block containing a DOCTYPE declaration fails to parse and
            // ends up as the SQLException below, as do parser configuration errors.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new SQLException("Unreadable result from the server: " + e.getMessage(), "HY000", e);
        }
        // A block with a count is the outcome of a statement without a result set.
        if (root.hasAttribute("count"))
            _updateCount = Integer.parseInt(root.getAttribute("count"));
        // Only the first block defines the columns; col elements of later blocks are skipped, so
        // every block's rows must follow the first block's column order.
        boolean first = _cols.isEmpty();
        for (Element e : children(root, "col"))
            if (first)
                _cols.add(column(e));
        for (Element e : children(root, "row"))
        {
            // Cells match columns by position among direct v children; a row with fewer cells than
            // columns throws IndexOutOfBoundsException, and extra cells are ignored.
            ArrayList<Element> cells = children(e, "v");
            FieldValue[] row = new FieldValue[_cols.size()];
            for (int i = 0; i < row.length; i++)
                row[i] = value(cells.get(i), _cols.get(i));
            _rows.add(row);
        }
    }

    private static ArrayList<Element> children(Node parent, String tag)
    {
        // Only direct children are collected, which keeps the inner v elements of a multi-valued
        // cell from counting as cells of the row.
        ArrayList<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element)n).getTagName().equals(tag))
                list.add((Element)n);
        return list;
    }

    private static int number(Element e, String attribute)
    {
        // An absent attribute reads as an empty string and gives 0.
        String s = e.getAttribute(attribute);
        return (s.length() == 0) ? 0 : Integer.parseInt(s);
    }

    private ColMetaData column(Element e)
    {
        int type = number(e, "type");
        // Only date, time and timestamp columns get the connection's date formatter; without a
        // connection they get none and dateForm looks again when a value is read.
        boolean dated = type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
        ColMetaData meta = new ColMetaData(_cols.size() + 1, e.getAttribute("name"), e.getAttribute("label"),
            e.getAttribute("table"), e.getAttribute("typename"), type, number(e, "alttype"), number(e, "size"),
            "true".equals(e.getAttribute("nullable")), (dated && _conn != null) ? _conn.getDateFormatter() : null);
        meta.className = e.getAttribute("class");
        return meta;
    }

    private FieldValue value(Element v, ColMetaData meta)
    {
        FieldValue f = new FieldValue(_encoding);
        // A null cell keeps every field null, which isNull reports as SQL NULL.
        if ("true".equals(v.getAttribute("null")))
            return f;
        // A fetch key is tested first, even in a multi-valued column; the value itself is fetched
        // only when field() first reads the cell.
        if (v.hasAttribute("key"))
            f.fetchKey = v.getAttribute("key");
        else if (meta.alternateColType == Types.ARRAY)
        {
            // Inner v elements become the list in document order, and one marked null becomes a
            // null entry.
            f.values = new ArrayList();
            for (Element x : children(v, "v"))
                f.values.add("true".equals(x.getAttribute("null")) ? null : x.getTextContent());
        }
        else
            f.value = v.getTextContent();
        return f;
    }

    // ------------------------------------------------------------------ navigation

    private void checkOpen() throws SQLException
    {
        if (_isClosed)
            throw new SQLException("Result set is closed.", "HY010");
    }

    private void scroll() throws SQLException
    {
        checkOpen();
        // Every cursor move except next goes through here, so on a forward-only result set they
        // fail with SQLState 24000.
        if (getType() == TYPE_FORWARD_ONLY)
            throw new SQLException("The result set is forward only.", "24000");
    }

    private boolean onRow()
    {
        return _row >= 1 && _row <= _rows.size();
    }

    public boolean next() throws SQLException
    {
        checkOpen();
        // The cursor stops one past the last row, so with two rows it goes 1, 2, 3 and further
        // calls stay at 3 and return false.
        if (_row <= _rows.size())
            _row++;
        return onRow();
    }

    public boolean previous() throws SQLException
    {
        scroll();
        if (_row > 0)
            _row--;
        return onRow();
    }

    public boolean absolute(int row) throws SQLException
    {
        scroll();
        // A non-negative row is clamped to after-last; a negative one counts from the end: with 5
        // rows, -1 gives 5 (the last) and -7 gives 0 (before the first), and absolute(0) means
        // before the first.
        _row = (row >= 0) ? Math.min(row, _rows.size() + 1) : Math.max(_rows.size() + 1 + row, 0);
        return onRow();
    }

    public boolean relative(int rows) throws SQLException
    {
        scroll();
        // Moves are clamped to the range 0 to _rows.size() + 1, so overshooting lands before the
        // first or after the last row.
        _row = Math.max(0, Math.min(_row + rows, _rows.size() + 1));
        return onRow();
    }

    public boolean first() throws SQLException { return absolute(1); }
    public boolean last() throws SQLException { return absolute(-1); }
    public void beforeFirst() throws SQLException { absolute(0); }
    public void afterLast() throws SQLException { absolute(_rows.size() + 1); }
    /**
     * Both isBeforeFirst and isAfterLast report false for an empty result set, whatever the
     * cursor.
     */
    public boolean isBeforeFirst() throws SQLException { return _row == 0 && !_rows.isEmpty(); }
    public boolean isAfterLast() throws SQLException { return _row > _rows.size() && !_rows.isEmpty(); }
    public boolean isFirst() throws SQLException { return _row == 1 && onRow(); }
    public boolean isLast() throws SQLException { return _row == _rows.size() && onRow(); }
    public int getRow() throws SQLException { return onRow() ? _row : 0; }

    public int getType() throws SQLException
    {
        // Result sets built without a statement report scroll insensitive, so their scrolling
        // methods work.
        return (_stmt != null) ? _stmt._resultSetType : TYPE_SCROLL_INSENSITIVE;
    }

    public java.sql.Statement getStatement() throws SQLException { return _stmt; }
    public int getFetchSize() throws SQLException { return _fetchSize; }
    public void setFetchSize(int rows) throws SQLException { _fetchSize = rows; }
    public boolean wasNull() throws SQLException { return _wasNull; }
    public boolean isClosed() throws SQLException { return _isClosed; }

    public void close() throws SQLException
    {
        _isClosed = true;
        // Closing drops the rows but keeps the column list; methods that call checkOpen fail from
        // then on.
        _rows = new ArrayList<>();
    }

    public java.sql.ResultSetMetaData getMetaData() throws SQLException
    {
        checkOpen();
        return new ResultSetMetaData(_cols);
    }

    public int findColumn(String label) throws SQLException
    {
        for (ColMetaData meta : _cols)
            if (meta.getLabel().equalsIgnoreCase(label) || meta.getName().equalsIgnoreCase(label))
                return meta.id;
        throw new SQLException("No such column: " + label, "42S22");
    }

    // ------------------------------------------------------------------ values

    private ColMetaData column(int i) throws SQLException
    {
        // Column indexes are 1-based; anything outside 1 to the column count raises SQLState
        // 07001's neighbour 07009.
        if (i < 1 || i > _cols.size())
            throw new SQLException("Column index out of range: " + i, "07009");
        return _cols.get(i - 1);
    }

    /** @return the value of column i in the current row, a large value fetched */
    private FieldValue field(int i) throws SQLException
    {
        checkOpen();
        column(i);
        if (!onRow())
            throw new SQLException("No current row.", "24000");
        FieldValue f = _rows.get(_row - 1)[i - 1];
        // wasNull is taken before any fetch, so a cell holding only a fetch key is not NULL.
        _wasNull = f.isNull();
        // Needs a connection; each cell is fetched at most once, since the data is kept and a
        // missing object is stored as an empty, non-null array.
        if (f.fetchKey != null && f.data == null)
        {
            TSqlResult r = _conn._sql.getObject(f.fetchKey);
            if (!r.isSuccess())
                throw new SQLException(r.getReturnMsg(), "HY000", r.getReturnCode());
            f.data = (r.getDataObject() == null) ? new byte[0] : r.getDataObject();
            // An encoding sent with the object replaces the cell's own for decoding its text.
            if (r.getEncoding().length() > 0)
                f.encoding = r.getEncoding();
        }
        return f;
    }

    public String getString(int i) throws SQLException
    {
        return field(i).getFldValue();
    }

    private BigDecimal decimal(int i) throws SQLException
    {
        String s = getString(i);
        try
        {
            // The text is trimmed and parsed, so " 12.50 " gives 12.50; NULL gives null, and text
            // that is not a number raises SQLState 22018.
            return (s == null) ? null : new BigDecimal(s.trim());
        }
        catch (NumberFormatException e)
        {
            throw new SQLException("Not a number: " + s, "22018");
        }
    }

    public boolean getBoolean(int i) throws SQLException
    {
        String s = getString(i);
        // Only "1" or "true" in any case, after trimming, counts as true; "yes" and NULL give
        // false.
        return s != null && (s.trim().equals("1") || s.trim().equalsIgnoreCase("true"));
    }

    /**
     * NULL gives 0, so callers check wasNull; narrowing drops any fraction and keeps the low-order
     * bits, so "12.9" reads as 12 with getInt.
     */
    public byte getByte(int i) throws SQLException { BigDecimal d = decimal(i); return (d == null) ? 0 : d.byteValue(); }
    public short getShort(int i) throws SQLException { BigDecimal d = decimal(i); return (d == null) ? 0 : d.shortValue(); }
    public int getInt(int i) throws SQLException { BigDecimal d = decimal(i); return (d == null) ? 0 : d.intValue(); }
    public long getLong(int i) throws SQLException { BigDecimal d = decimal(i); return (d == null) ? 0 : d.longValue(); }
    public float getFloat(int i) throws SQLException { BigDecimal d = decimal(i); return (d == null) ? 0 : d.floatValue(); }
    public double getDouble(int i) throws SQLException { BigDecimal d = decimal(i); return (d == null) ? 0 : d.doubleValue(); }
    public BigDecimal getBigDecimal(int i) throws SQLException { return decimal(i); }

    public BigDecimal getBigDecimal(int i, int scale) throws SQLException
    {
        BigDecimal d = decimal(i);
        // HALF_UP rounding: "2.345" with scale 2 gives 2.35.
        return (d == null) ? null : d.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    public byte[] getBytes(int i) throws SQLException
    {
        return field(i).getFldValueBytes();
    }

    private SQLDateForm dateForm(int i) throws SQLException
    {
        // The column's own formatter comes first, then the connection's; with neither the read
        // fails.
        SQLDateForm form = column(i).getDateFormatter();
        if (form == null && _conn != null)
            form = _conn.getDateFormatter();
        if (form == null)
            throw new SQLException("No date form for column " + i, "HY000");
        return form;
    }

    /** @return the date and the time of a value (either may be missing), or null for NULL */
    private Timestamp dateTime(int i, boolean needDate, boolean needTime) throws SQLException
    {
        String s = getString(i);
        if (s == null)
            return null;
        // Tokens are separated by one or more spaces after trimming.
        String[] parts = s.trim().split(" +");
        // A first token without ':' is the date and the next token, if any, the time; a first
        // token with ':' is a time alone, so "<date> 12:30:05" has both parts and "12:30:05" only
        // a time.
        String date = (parts[0].indexOf(':') < 0) ? parts[0] : null;
        String time = (date == null) ? parts[0] : (parts.length > 1 ? parts[1] : null);
        // The message names "date" when a date was required, otherwise "time".
        if ((needDate && date == null) || (needTime && time == null))
            throw new SQLException("Not a " + (needDate ? "date" : "time") + ": " + s, "22007");
        try
        {
            String[] fraction = (time == null) ? new String[] { null } : time.split("\\.");
            // A missing date becomes the epoch day and a missing time midnight, so getTimestamp
            // accepts a date alone or a time alone.
            LocalDate d = (date == null) ? LocalDate.of(1970, 1, 1) : dateForm(i).formatDate(date).toLocalDate();
            LocalTime t = (time == null) ? LocalTime.MIDNIGHT : dateForm(i).formatTime(fraction[0]).toLocalTime();
            Timestamp ts = Timestamp.valueOf(LocalDateTime.of(d, t));
            // The fraction is padded or cut to nine digits: 12:30:05.25 gives 250000000
            // nanoseconds, a quarter second.
            if (fraction.length > 1)
                ts.setNanos(Integer.parseInt((fraction[1] + "000000000").substring(0, 9)));
            return ts;
        }
        catch (ParseException | NumberFormatException e)
        {
            throw new SQLException("Not a date or time: " + s, "22007", e);
        }
    }

    public java.sql.Date getDate(int i) throws SQLException
    {
        Timestamp ts = dateTime(i, true, false);
        // Keeps only the date part; getTime below keeps only the time part.
        return (ts == null) ? null : java.sql.Date.valueOf(ts.toLocalDateTime().toLocalDate());
    }

    public Time getTime(int i) throws SQLException
    {
        Timestamp ts = dateTime(i, false, true);
        return (ts == null) ? null : Time.valueOf(ts.toLocalDateTime().toLocalTime());
    }

    public Timestamp getTimestamp(int i) throws SQLException
    {
        return dateTime(i, false, false);
    }

    public java.sql.Array getArray(int i) throws SQLException
    {
        FieldValue f = field(i);
        // NULL gives null before the multi-valued check, so a NULL cell in any column does not
        // raise the error.
        if (_wasNull)
            return null;
        if (f.values == null)
            throw new SQLException("Column " + i + " is not multi-valued.", "HY000");
        return new Array(column(i), f.values);
    }

    public java.sql.Clob getClob(int i) throws SQLException
    {
        FieldValue f = field(i);
        // The Clob gets the FieldValue itself, with any fetched data and its encoding, while the
        // Blob below gets the cell's bytes.
        return _wasNull ? null : new Clob(f);
    }

    public java.sql.Blob getBlob(int i) throws SQLException
    {
        FieldValue f = field(i);
        return _wasNull ? null : new Blob(f.getFldValueBytes());
    }

    public Object getObject(int i) throws SQLException
    {
        ColMetaData meta = column(i);
        // field() also records wasNull here; NULL gives null for every type, and ARRAY columns are
        // handled before the type switch.
        if (field(i).isNull())
            return null;
        if (meta.isType(Types.ARRAY))
            return getArray(i);
        switch (meta.colType)
        {
            // TINYINT and SMALLINT come back as Integer, REAL as Float, and any type not listed as
            // String.
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return getInt(i);
            case Types.BIGINT: return getLong(i);
            case Types.NUMERIC: case Types.DECIMAL: return getBigDecimal(i);
            case Types.REAL: return getFloat(i);
            case Types.FLOAT: case Types.DOUBLE: return getDouble(i);
            case Types.BIT: case Types.BOOLEAN: return getBoolean(i);
            case Types.DATE: return getDate(i);
            case Types.TIME: return getTime(i);
            case Types.TIMESTAMP: return getTimestamp(i);
            case Types.CLOB: case Types.NCLOB: return getClob(i);
            case Types.BLOB: return getBlob(i);
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return getBytes(i);
            default: return getString(i);
        }
    }

    public String getNString(int i) throws SQLException { return getString(i); }

    public Reader getCharacterStream(int i) throws SQLException
    {
        String s = getString(i);
        return (s == null) ? null : new StringReader(s);
    }

    public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }

    public InputStream getBinaryStream(int i) throws SQLException
    {
        byte[] b = getBytes(i);
        return (b == null) ? null : new ByteArrayInputStream(b);
    }

    public InputStream getAsciiStream(int i) throws SQLException { return getBinaryStream(i); }

    /**
     * The label overloads resolve the column with findColumn first, so an unknown label raises
     * SQLState 42S22 before any value is read.
     */
    public String getString(String label) throws SQLException { return getString(findColumn(label)); }
    public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
    public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
    public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
    public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
    public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
    public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
    public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
    public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException { return getBigDecimal(findColumn(label), scale); }
    public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
    public java.sql.Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
    public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
    public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
    public java.sql.Array getArray(String label) throws SQLException { return getArray(findColumn(label)); }
    public java.sql.Clob getClob(String label) throws SQLException { return getClob(findColumn(label)); }
    public java.sql.Blob getBlob(String label) throws SQLException { return getBlob(findColumn(label)); }
    public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
    public String getNString(String label) throws SQLException { return getNString(findColumn(label)); }
    public Reader getCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }
    public Reader getNCharacterStream(String label) throws SQLException { return getNCharacterStream(findColumn(label)); }
    public InputStream getBinaryStream(String label) throws SQLException { return getBinaryStream(findColumn(label)); }
    public InputStream getAsciiStream(String label) throws SQLException { return getAsciiStream(findColumn(label)); }
}

/*
 * Answers JDBC column-metadata queries by mapping a 1-based column index to an entry in a list of
 * ColMetaData. Every per-column method goes through col first, so an out-of-range index throws
 * SQLState 07009 even where the answer is a constant. Type-based answers such as case sensitivity
 * and signedness come from the column's java.sql.Types code.
 */
package com.norlelor.trip.jdbc;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * The columns of a result set, from their <code>ColMetaData</code>.
 * A multi-valued column is of type ARRAY.
 */
public class ResultSetMetaData extends AbstractWrapper implements java.sql.ResultSetMetaData
{
    /**
     * List index 0 holds JDBC column 1.
     */
    private final List<ColMetaData> _cols;

    ResultSetMetaData(List<ColMetaData> cols)
    {
        _cols = cols;
    }

    private ColMetaData col(int i) throws SQLException
    {
        // Valid indexes run from 1 to size: with three columns, 0 and 4 throw, while 3 returns
        // list element 2.
        if (i < 1 || i > _cols.size())
            throw new SQLException("Column index out of range: " + i, "07009");
        return _cols.get(i - 1);
    }

    public int getColumnCount() throws SQLException { return _cols.size(); }
    public String getColumnName(int i) throws SQLException { return col(i).getName(); }
    public String getColumnLabel(int i) throws SQLException { return col(i).getLabel(); }
    public String getTableName(int i) throws SQLException { return col(i).getTableName(); }
    /**
     * col(i) is called only for its range check, a pattern the other constant-answer methods
     * share; schema and catalog names are always empty.
     */
    public String getSchemaName(int i) throws SQLException { col(i); return ""; }
    public String getCatalogName(int i) throws SQLException { col(i); return ""; }
    public String getColumnTypeName(int i) throws SQLException { return col(i).getTypeName(); }
    /**
     * Precision and display size both come from the column's maxLen.
     */
    public int getPrecision(int i) throws SQLException { return col(i).maxLen; }
    public int getColumnDisplaySize(int i) throws SQLException { return col(i).maxLen; }
    public int getScale(int i) throws SQLException { col(i); return 0; }
    public boolean isAutoIncrement(int i) throws SQLException { col(i); return false; }
    public boolean isSearchable(int i) throws SQLException { col(i); return true; }
    public boolean isCurrency(int i) throws SQLException { col(i); return false; }
    public boolean isReadOnly(int i) throws SQLException { col(i); return true; }
    public boolean isWritable(int i) throws SQLException { col(i); return false; }
    public boolean isDefinitelyWritable(int i) throws SQLException { col(i); return false; }

    public int getColumnType(int i) throws SQLException
    {
        ColMetaData meta = col(i);
        // isType is checked first, so a column that matches ARRAY reports ARRAY whatever
        // getColumnType returns.
        return meta.isType(Types.ARRAY) ? Types.ARRAY : meta.getColumnType();
    }

    public int isNullable(int i) throws SQLException
    {
        // Only the two definite answers are given; columnNullableUnknown is never returned.
        return col(i).getIsNullable() ? columnNullable : columnNoNulls;
    }

    public boolean isCaseSensitive(int i) throws SQLException
    {
        int type = col(i).getColumnType();
        // Only these four character types count as case sensitive, so NCHAR or NVARCHAR, for
        // example, give false.
        return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.CLOB;
    }

    public boolean isSigned(int i) throws SQLException
    {
        switch (col(i).getColumnType())
        {
            // Only numeric codes are signed; any other code, such as BIT or a date type, falls
            // through to false.
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
            case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
                return true;
            default:
                return false;
        }
    }

    public String getColumnClassName(int i) throws SQLException
    {
        ColMetaData meta = col(i);
        if (meta.isType(Types.ARRAY))
            return java.sql.Array.class.getName();
        // A null or empty class name falls back to String.
        return (meta.getClassName() == null || meta.getClassName().length() == 0)
            ? String.class.getName() : meta.getClassName();
    }
}

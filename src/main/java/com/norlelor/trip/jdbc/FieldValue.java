package com.norlelor.trip.jdbc;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The value of one column in one row: a text, the values of a multi-valued
 * column, or a large value that the server gives by its fetch key.
 * All null for an SQL NULL.
 */
public class FieldValue
{
    String value;
    ArrayList values;
    String fetchKey;
    byte[] data;       // the large value, once fetched
    String encoding;   // of the text and of a fetched text object

    FieldValue(String encoding)
    {
        this.encoding = encoding;
    }

    boolean isNull()
    {
        return value == null && values == null && fetchKey == null && data == null;
    }

    /**
     * @return the value as text; values of a multi-valued column joined by ", "
     */
    public String getFldValue() throws SQLException
    {
        try
        {
            if (data != null)
                return new String(data, encoding);
            if (values != null)
                return String.join(", ", values);
            return value;
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SQLException("Unsupported encoding: " + encoding, "22000", e);
        }
    }

    public byte[] getFldValueBytes() throws SQLException
    {
        try
        {
            if (data != null)
                return data;
            String s = getFldValue();
            return (s == null) ? null : s.getBytes(encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SQLException("Unsupported encoding: " + encoding, "22000", e);
        }
    }
}

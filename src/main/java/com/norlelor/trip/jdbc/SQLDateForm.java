package com.norlelor.trip.jdbc;

import com.talsatro.trip.jtk.JTKDateForm;

import java.text.ParseException;

/**
 * The toolkit's date form, giving <code>java.sql</code> dates and times.
 */
public class SQLDateForm extends JTKDateForm
{
    public SQLDateForm(String separators, int formNumber)
    {
        super(separators, formNumber);
    }

    /** Parses the text of a DATE value. */
    public java.sql.Date formatDate(String value) throws ParseException
    {
        return new java.sql.Date(super.formatDate(value).getTime());
    }

    /** Parses the text of a TIME value. */
    public java.sql.Time formatTime(String value) throws ParseException
    {
        return new java.sql.Time(super.formatTime(value).getTime());
    }
}

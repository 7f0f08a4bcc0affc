/*
 * Makes the cached date-form holder create and return SQLDateForm, which gives java.sql dates and
 * times.
 */
package com.norlelor.trip.jdbc;

import com.talsatro.trip.jtk.JTKDateFormInfo;
import com.talsatro.trip.jtk.TRIPException;
import com.talsatro.trip.jtk.TRIPapi;

/**
 * Keeps the <code>SQLDateForm</code> of a connection's session.
 */
public class SQLDateFormInfo extends JTKDateFormInfo
{
    public SQLDateForm getFormatter(TRIPapi api) throws TRIPException
    {
        // The cast holds because create below builds every cached formatter.
        return (SQLDateForm)super.getFormatter(api);
    }

    protected SQLDateForm create(String separators, int formNumber)
    {
        return new SQLDateForm(separators, formNumber);
    }
}

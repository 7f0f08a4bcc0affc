package com.talsatro.trip.jtk;

/**
 * HTML format ID for TField.convertToHTML, handed to the tvconverttohtml filter.
 */
public enum HTFormat
{
    /** The filter's default HTML format. */
    HTML(1);

    private final int m_id;

    HTFormat(int id)
    {
        m_id = id;
    }

    /** @return the format ID as the filter expects it */
    public int toInteger()
    {
        return m_id;
    }
}

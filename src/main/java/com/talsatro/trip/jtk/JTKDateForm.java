package com.talsatro.trip.jtk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between Java dates and the text of TRIP DATE and TIME fields,
 * in the date form that the server reports for the session.
 */
public class JTKDateForm
{
	/** Java patterns of the TRIP date forms 1-17; '-' stands for a separator. */
	private static final String[] PATTERNS = { "yyyy-MM-dd",
		"yyyy-MM-dd", "yyyy-M-d", "yy-M-d", "yyyy-MMM-d", "yy-MMM-d", "MM-dd-yyyy",
		"M-d-yyyy", "M-d-yy", "MMM-d-yyyy", "MMM-d-yy", "dd-MM-yyyy", "d-M-yyyy",
		"d-M-yy", "d-MMM-yyyy", "d-MMM-yy", "yyyyMMdd", "yyMMdd" };

	private final SimpleDateFormat m_date;
	private final SimpleDateFormat m_time = new SimpleDateFormat("HH:mm:ss");

	/**
	 * @param separators the date form's two separators (one is used twice; none gives "--")
	 * @param formNumber the TRIP date form number (others give yyyy-mm-dd)
	 */
	public JTKDateForm(String separators, int formNumber)
	{
		String sep = (separators == null || separators.trim().length() == 0) ? "--" : separators;
		if (sep.length() == 1)
			sep = sep + sep;
		String pattern = PATTERNS[(formNumber > 0 && formNumber < PATTERNS.length) ? formNumber : 0];
		int first = pattern.indexOf('-');
		if (first >= 0)
			pattern = pattern.substring(0, first) + "'" + sep.charAt(0) + "'" + pattern.substring(first + 1)
				.replace("-", "'" + sep.charAt(1) + "'");
		m_date = new SimpleDateFormat(pattern);
		m_date.setLenient(false);
	}

	/** Parses the text of a DATE field. */
	public Date formatDate(String value) throws ParseException
	{
		return m_date.parse(value.trim());
	}

	/** Formats a date as the text of a DATE field. */
	public String formatDate(Date value)
	{
		return m_date.format(value);
	}

	/** Parses the text of a TIME field. */
	public Date formatTime(String value) throws ParseException
	{
		return m_time.parse(value.trim());
	}

	/** Formats a time as the text of a TIME field. */
	public String formatTime(Date value)
	{
		return m_time.format(value);
	}
}

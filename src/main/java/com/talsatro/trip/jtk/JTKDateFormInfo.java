package com.talsatro.trip.jtk;

/**
 * Keeps the date formatter for a TRIPapi connection; the date form is asked
 * from the server (TdbSessionInfo) when first needed after a reformat.
 */
public class JTKDateFormInfo
{
	private JTKDateForm m_formatter;

	/** Forgets the formatter: the server's date form may have changed. */
	public synchronized void reformat(TRIPapi api)
	{
		m_formatter = null;
	}

	/** @return the formatter for the server's current date form */
	public synchronized JTKDateForm getFormatter(TRIPapi api) throws TRIPException
	{
		if (m_formatter == null) {
			CallResult cr = api.TdbSessionInfo(TRIPapi.SESSIONINFO_DATEFORM);
			if ((cr.getReturnCode() & 1) != 1)
				throw new TRIPException(cr.getReturnCode(), "TdbSessionInfo", cr.getMessage());
			m_formatter = create((String) cr.getParameter(0), (Integer) cr.getParameter(1));
		}
		return m_formatter;
	}

	/** Creates the formatter for a date form. */
	protected JTKDateForm create(String separators, int formNumber)
	{
		return new JTKDateForm(separators, formNumber);
	}
}

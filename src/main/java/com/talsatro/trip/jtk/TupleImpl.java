package com.talsatro.trip.jtk;

import java.lang.reflect.Array;

/**
 * Handle to one row of a tuple list. The stored row is only valid for m_version, so every
 * operation first calls getRow() to move it past later inserts and deletes on the list.
 */
class TupleImpl extends TRIPObject implements Tuple {
	private TupleList m_tupleList;
	private int m_control;
	private int m_row;
	private int m_part;
	private int m_version;
	private int[] m_fieldNumbers;
	private int[] m_fieldTypes;
	
	protected TupleImpl(Session sess, TupleList tl, int c, int r, int p, 
							int v, int[] fNbrs, int[] fTypes) {
		super(sess);
		m_tupleList = tl;
		m_control = c;
		m_row = r;
		m_part = p;
		m_version = v;
		m_fieldNumbers = fNbrs;
		m_fieldTypes = fTypes;
	}
	
	public String getCell(int col) throws TRIPException {
		CallResult res;
		int cursor = 0;
		int lastPos = 0;
		boolean firstTime = true;
		StringBuffer sb = new StringBuffer();
		
		// first check if tuple row number is correctly set
		getRow();
		
		// get cell contents
		col--;	// because 'col' is a 1-based column number
		
		// set current part
		res = m_api.TdbSetRecordPart(0, m_control, m_part);
		// Bit 0 of the return code marks success. On failure the cursor stays 0 and is still
		// passed to TdbSetCursor.
		if ((res.getReturnCode() & 1) == 1)
			cursor = ((Integer)res.getParameter(0)).intValue();
		
		// Text fields address a row by paragraph (fourth argument), other fields by item (fifth
		// argument).
		if (m_fieldTypes[col] == TRIPapi.FIELD_TEXT)
			res = m_api.TdbSetCursor(cursor, m_control, m_fieldNumbers[col], m_row, 0);
		else
			res = m_api.TdbSetCursor(cursor, m_control, m_fieldNumbers[col], 0, m_row);
		if ((res.getReturnCode() & 1) == 1)
			cursor = ((Integer)res.getParameter(0)).intValue();
												
		if (m_fieldTypes[col] == TRIPapi.FIELD_TEXT) {
			// we are dealing with a text field so concatenate
			// all paragraphs to one string buffer
			int aktRow;
			do {
				// A space is added only between lines, and only when the previous line actually
				// added text.
				if ((sb.length() > 0) && (lastPos < sb.length()))
					sb.append(" ");
				res = m_api.TdbGetLine(cursor, 32000);
				// Only a failure on the first line is an error. On a read-only list the cell reads
				// as an empty string instead of throwing.
				if ((res.getReturnCode() & 1) == 0 && firstTime) {
					if (((TupleListImpl)m_tupleList).isReadOnly())
						break;
					m_api.TdbDeleteCursor(cursor);
					throwException(res, "TdbGetLine");
				} else
					firstTime = false;
				lastPos = sb.length();
				sb.append((String)res.getParameter(0));
				aktRow = 0;
				res = m_api.TdbCheckCursor(cursor);
				// Keep reading while the last line added text and the cursor is still in this
				// tuple's paragraph.
				if ((res.getReturnCode() & 1) == 1)
					aktRow = ((Integer)res.getParameter(2)).intValue();
			} while ((lastPos < sb.length()) && (aktRow == m_row)); // more lines to fetch?
		} else {
			// we are dealing with an IST item
			// get itemname
			res = m_api.TdbGetLine(cursor, 255);
			// On a read-only list an unreadable item yields an empty string rather than an
			// exception.
			if ((res.getReturnCode() & 1) == 0) {
				if (!((TupleListImpl)m_tupleList).isReadOnly()) {
					m_api.TdbDeleteCursor(cursor);
					throwException(res, "TdbGetLine");
				}
			} else
				sb.append((String)res.getParameter(0));
		}
		
		// delete cursor
		if (cursor != 0)
			m_api.TdbDeleteCursor(cursor);
			
		return sb.toString();
	}
	
	public void setCell(int col, String content) throws TRIPException {
		CallResult res;
		int cursor = 0;
		int abLen = 30;
		
		// first check if tuple row number is correctly set
		getRow();
		
		// set cell contents
		col--;	// because 'col' is a 1-based column number
		
		// set current part
		res = m_api.TdbSetRecordPart(0, m_control, m_part);
		if ((res.getReturnCode() & 1) == 1)
			cursor = ((Integer)res.getParameter(0)).intValue();
		
		if (m_fieldTypes[col] == TRIPapi.FIELD_TEXT)
			res = m_api.TdbSetCursor(cursor, m_control, m_fieldNumbers[col], this.m_row, 0);
		else
			res = m_api.TdbSetCursor(cursor, m_control, m_fieldNumbers[col], 0, this.m_row);
		if ((res.getReturnCode() & 1) == 1)
			cursor = ((Integer)res.getParameter(0)).intValue();
		
		// determine max length of buffer
		if (m_fieldTypes[col] == TRIPapi.FIELD_TEXT)
			abLen = 32000;
		else if (m_fieldTypes[col] == TRIPapi.FIELD_PHRASE)
			abLen = 256;
		
		String cont;
		// Content of abLen or more characters is cut to abLen - 1. For example, 300 characters
		// into a phrase field keep 255; other non-text fields keep 29.
		if (content.length() < abLen)
			cont = content;
		else
			cont = content.substring(0, abLen -1);
		
		res = m_api.TdbReplaceItem(cursor, cont);
			
		if ((res.getReturnCode() & 1) != 1) {
			m_api.TdbDeleteCursor(cursor);
			throwException(res, "TdbReplaceItem");
		}
		
		// delete cursor
		if (cursor != 0)
			m_api.TdbDeleteCursor(cursor);
	}
	
	/**
	 * Shifts the row by the updates recorded since m_version, then adopts the latest version so
	 * the same shift is never applied twice.
	 */
	public int getRow() {
		TupleListImpl tl = (TupleListImpl)m_tupleList;
		m_row = tl.getTupleRow(m_version, m_row);
		m_version = tl.getLatestVersion();
		return m_row;
	}
	
	public void delete() throws TRIPException {
		// first check if tuple row number is correctly set
		getRow();
		
		m_tupleList.delete(m_row);
	}
	
	public void clear() throws TRIPException {
		CallResult res;
		int cursor = 0;
		
		// first check if tuple row number is correctly set
		getRow();
		
		// set cells to null string
		
		for (int i=0; i < Array.getLength(m_fieldNumbers); i++) {
			// set current part
			res = m_api.TdbSetRecordPart(cursor, m_control, m_part);
			// One cursor is reused across all columns; it is passed back into TdbSetRecordPart
			// each time.
			if ((res.getReturnCode() & 1) == 1)
				cursor = ((Integer)res.getParameter(0)).intValue();
		
			if (m_fieldTypes[i] == TRIPapi.FIELD_TEXT)
				res = m_api.TdbSetCursor(cursor, m_control, m_fieldNumbers[i], m_row, 0);
			else
				res = m_api.TdbSetCursor(cursor, m_control, m_fieldNumbers[i], 0, m_row);
			if ((res.getReturnCode() & 1) == 1)
				cursor = ((Integer)res.getParameter(0)).intValue();
			
			res = m_api.TdbReplaceItem(cursor, "");
				
			if ((res.getReturnCode() & 1) != 1) {
				m_api.TdbDeleteCursor(cursor);
				throwException(res, "TdbReplaceItem");
			}
		}
		
		// delete cursor
		if (cursor != 0)
			m_api.TdbDeleteCursor(cursor);
	}
}

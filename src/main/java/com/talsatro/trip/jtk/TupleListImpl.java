/*
 * Presents a group of repeating fields in one record, or one record part, as a table. Each name in
 * a semicolon-separated definition becomes a column, and the n-th paragraph of a text field, or
 * the n-th item of any other field type, forms row n. The constructor resolves each column's field
 * number and type, then pads shorter columns with empty entries so all reach the same row count,
 * unless the database refuses the write. Insert and delete shift rows in the record and log each
 * shift in an update list. Tuple handles carry a version number and call getTupleRow and
 * getLatestVersion to re-map their row after later shifts.
 */
package com.talsatro.trip.jtk;

import java.lang.reflect.Array;
import java.util.LinkedList;

class TupleListImpl extends TRIPObject implements TupleList {
	private Record m_record;
	/**
	 * Parallel arrays indexed by 0-based column and filled by init in definition order: database
	 * field number, field type, and the name as written in the definition.
	 */
	private int[] m_fieldNumbers;
	private int[] m_fieldTypes;
	private String m_definition;
	private int m_partNumber;
	/**
	 * Number of rows; init sets it to the highest subfield count found, insert raises it and
	 * delete lowers it.
	 */
	private int m_tupleCount;
	private String[] m_fieldNames;
	/**
	 * Log of row shifts from insert and delete, used to map a row number held by an older tuple
	 * handle onto the current layout.
	 */
	private TLUpdateList m_updates;
	/**
	 * Set when padding in init gets return code 0x35C2; it stops further padding, and
	 * TupleImpl.getCell then returns an empty string instead of throwing when a cell cannot be
	 * read.
	 */
	private boolean m_bReadOnly;

	protected TupleListImpl(Session sess, Record r, PartRecord p, String definition)
			throws TRIPException {
		super(sess);
		m_record = r;
		m_updates = new TLUpdateList();

		// Without a part, 0 is used as the part number, and init then skips selecting a part
		// before positioning cursors.
		if (p != null)
			m_partNumber = p.getPartNo();
		else
			m_partNumber = 0;

		m_bReadOnly = false;

		init(definition);
	}

	private void init(String definition) throws TRIPException {
		LinkedList<Integer> subCounts;
		LinkedList<String> items;
		String fields = definition;

		items = new LinkedList<String>();
		subCounts = new LinkedList<Integer>();

		// tokenize field names string
		int idx, mySubCount, myMaxSubCount = 0, myMinSubCount = 0, myCol = 0;

		// A trailing empty segment is dropped, so "A;B;" gives the columns A and B, while "A;;B"
		// keeps an empty middle name that is still passed to TdbCheckField.
		while ((idx = fields.indexOf(";")) >= 0) {
			items.add(fields.substring(0, idx));
			fields = fields.substring(idx + 1);
		}

		if (fields.length() > 0)
			items.add(fields);

		// prepare native parameters
		int fCount = items.size();

		m_fieldNumbers = new int[fCount];
		m_fieldTypes = new int[fCount];
		m_fieldNames = new String[fCount];

		// determine means for technical and database field numbers
		int currField;

		CallResult res;

		// first loop through all items to get field numbers, types and
		// subcounts
		for (currField = 0; !items.isEmpty(); currField++) {
			String item = items.poll();

			// A failed lookup goes to throwException for "TdbCheckField"; on success, parameter 1
			// holds the field number and parameter 2 its type.
			res = m_api.TdbCheckField(m_record.getControl(), item);
		
			if ((res.getReturnCode() & 1) != 1)
				throwException(res, "TdbCheckField");

			m_fieldNumbers[currField] = ((Integer) res.getParameter(1))
					.intValue();

			m_fieldTypes[currField] = ((Integer) res.getParameter(2))
					.intValue();

			m_fieldNames[currField] = item;

			// now check highest subfieldnumber to iterate through all subfields
			mySubCount = getSubCount(m_fieldTypes[currField],
					m_fieldNumbers[currField]);

			myMaxSubCount = mySubCount > myMaxSubCount ? mySubCount
					: myMaxSubCount;

			// The first column seeds the minimum, because myMinSubCount starts at 0 and would
			// otherwise stay 0.
			if (currField == 0 || mySubCount < myMinSubCount)
				myMinSubCount = mySubCount;

			subCounts.add(new Integer(mySubCount));
		}

		// iterate once more through the columns and adjust their individual row
		// size to equal rowcount
		if (myMinSubCount != myMaxSubCount) {
			// Padding example: subfield counts 3, 5 and 4 give max 5 and min 3, so column 0 gets
			// empty items at subfields 4 and 5, column 1 gets none, and column 2 gets one at 5.
			// myCol walks the columns in the same order as subCounts.
			currField = 0;

			while (!subCounts.isEmpty() && !m_bReadOnly) {
				int hasSubCount = subCounts.poll().intValue();

				// write empty items into the missing subfields of this column
				for (currField = hasSubCount + 1; currField <= myMaxSubCount; currField++) {
					int cursor = 0;

					// set current part
					if (m_partNumber != 0) {
						// A part is selected only when the part number is nonzero; otherwise the
						// cursor argument to TdbSetCursor stays 0.
						res = m_api.TdbSetRecordPart(0, m_record.getControl(),
								m_partNumber);
						if ((res.getReturnCode() & 1) != 1)
							throwException(res, "TdbSetRecordPart");
						cursor = ((Integer) res.getParameter(0)).intValue();
					}

					// get the right paragraph or itemnumber into fields
					if (m_fieldTypes[myCol] == TRIPapi.FIELD_TEXT)
						res = m_api.TdbSetCursor(cursor,
								m_record.getControl(),
								m_fieldNumbers[myCol], currField, 0);
					else
						res = m_api.TdbSetCursor(cursor,
								m_record.getControl(),
								m_fieldNumbers[myCol], 0, currField);

					if ((res.getReturnCode() & 1) != 1)
						throwException(res, "TdbSetCursor");

					// now replace the item at place
					cursor = ((Integer) res.getParameter(0)).intValue();
					res = m_api.TdbReplaceItem(cursor, "");
					// The cursor is deleted right after the write and before the result is
					// checked, and it is reset to 0 below, so each padding step starts from a
					// fresh cursor.
					m_api.TdbDeleteCursor(cursor);
					if ((res.getReturnCode() & 1) != 1) {
						if (res.getReturnCode() != 0x35C2)
							throwException(res, "TdbReplaceItem");
						else {
							// read-only access: warn and stop adjusting
							m_api.logger.warn("Cannot adjust mismatched subfield "
									+ "count of tupled fields \""
									+ definition
									+ "\" because of read-only access to the database.");
							m_bReadOnly = true;
						}
					}
					cursor = 0;
				}
				myCol++;
			}
		}

		m_definition = definition;
		// The row count is the longest column's count even when padding stopped early, so shorter
		// columns may then have no entry for the last rows.
		m_tupleCount = myMaxSubCount;
	}

	/**
	 * Counts the entries of one field in the current part: paragraphs for a text field, items for
	 * any other type. The cursor is placed on the field with paragraph and item 0 before counting
	 * and is deleted before returning.
	 */
	private int getSubCount(int fieldType, int fieldNumber) {
		int retCode = 0;

		int cursor = (Integer) m_api.TdbSetRecordPart(0,
				m_record.getControl(), m_partNumber).getParameter(0);

		// now use a cursor to get to the last DBparagraph and number of ITEMs
		m_api.TdbSetCursor(cursor, m_record.getControl(), fieldNumber, 0, 0);

		CallResult myRes;

		if (fieldType == TRIPapi.FIELD_TEXT) // fieldtype Text
			myRes = m_api.TdbParaCount(cursor);
		else
			// fieldtype IST
			myRes = m_api.TdbItemCount(cursor);

		retCode = (Integer) myRes.getParameter(0);
		m_api.TdbDeleteCursor(cursor);

		return retCode;
	}

	/**
	 * Goes through every column at the tuple's row and writes an empty item wherever reading a
	 * line of up to 250 characters fails, so a new row has an entry in each field. One cursor is
	 * reused across the columns and deleted once at the end.
	 */
	protected void checkTuple(Tuple newTuple) {
		CallResult res;

		int row = newTuple.getRow();
		int cursor = 0;

		// set current part
		res = m_api.TdbSetRecordPart(0, m_record.getControl(), m_partNumber);
		if ((res.getReturnCode() & 1) == 1)
			cursor = ((Integer) res.getParameter(0)).intValue();

		// check fields and write 'null' item if needed
		for (int i = 0; i < Array.getLength(m_fieldNames); i++) {
			if (m_fieldTypes[i] == TRIPapi.FIELD_TEXT)
				res = m_api.TdbSetCursor(cursor, m_record.getControl(),
						m_fieldNumbers[i], row, 0);
			else
				res = m_api.TdbSetCursor(cursor, m_record.getControl(),
						m_fieldNumbers[i], 0, row);
			cursor = ((Integer) res.getParameter(0)).intValue();

			res = m_api.TdbGetLine(cursor, 250);
			if ((res.getReturnCode() & 1) != 1)
				m_api.TdbReplaceItem(cursor, "");
		}

		// delete cursor
		if (cursor != 0)
			m_api.TdbDeleteCursor(cursor);
	}

	protected int getLatestVersion() {
		return m_updates.getVersion();
	}

	/**
	 * Maps a row number held at an older version to its current position by adding the offset that
	 * m_updates reports for that version and row.
	 */
	protected int getTupleRow(int version, int row) {
		return row + m_updates.getDiff(version, row);
	}

	protected boolean isReadOnly() {
		return m_bReadOnly;
	}

	public int getColumnCount() {
		return Array.getLength(m_fieldNames);
	}

	public int getRowCount() {
		return m_tupleCount;
	}

	public String getDefinition() {
		return m_definition;
	}

	/**
	 * Deletes the row's entry in every column, then logs a shift of -1 at that row. Example: with
	 * 5 rows, delete(2) leaves 4 and records the entry (4, 2, -1).
	 */
	public void delete(int row) {
		int cursor = 0;

		int fcount = Array.getLength(m_fieldNames);

		// set current part
		CallResult part = m_api.TdbSetRecordPart(0, m_record.getControl(), m_partNumber);
		if ((part.getReturnCode() & 1) == 1)
			cursor = ((Integer) part.getParameter(0)).intValue();

		for (int i = 0; i < fcount; i++) {
			CallResult res;
			if (m_fieldTypes[i] == TRIPapi.FIELD_TEXT)
				res = m_api.TdbSetCursor(cursor, m_record.getControl(),
						m_fieldNumbers[i], row, 0);
			else
				res = m_api.TdbSetCursor(cursor, m_record.getControl(),
						m_fieldNumbers[i], 0, row);

			cursor = ((Integer) res.getParameter(0)).intValue();
			m_api.TdbDeleteItem(cursor);
		}
		if (cursor != 0)
			m_api.TdbDeleteCursor(cursor);
		m_tupleCount--;
		m_updates.addEntry(m_tupleCount, row, -1);
	}

	/**
	 * col is 1-based; 0, or any value above getColumnCount, throws ArrayIndexOutOfBoundsException.
	 */
	public String getColumnName(int col) {
		return m_fieldNames[col - 1];
	}

	/**
	 * Row 0 makes insert place the new tuple after the last row.
	 */
	public Tuple append() throws TRIPException {
		return insert(0);
	}

	public Tuple insert(int row) throws TRIPException {
		CallResult res;

		// Example: with 3 rows, insert(0) or insert(-1) adds row 4, while insert(2) inserts at
		// position 2.
		int rowNumber = (row < 1 ? m_tupleCount + 1 : row);
		int cursor = 0;

		// set current part
		res = m_api.TdbSetRecordPart(0, m_record.getControl(), m_partNumber);
		if ((res.getReturnCode() & 1) == 1)
			cursor = ((Integer) res.getParameter(0)).intValue();

		// insert empty items (paras) beginning at scope dbsfFirst
		for (int i = 0; i < Array.getLength(m_fieldNames); i++) {
			if (m_fieldTypes[i] == TRIPapi.FIELD_TEXT)
				res = m_api.TdbSetCursor(cursor, m_record.getControl(),
						m_fieldNumbers[i], rowNumber, 0);
			else
				res = m_api.TdbSetCursor(cursor, m_record.getControl(),
						m_fieldNumbers[i], 0, rowNumber);

			if ((res.getReturnCode() & 1) == 1)
				cursor = ((Integer) res.getParameter(0)).intValue();
			else {
				throwException(res, "TdbSetCursor");
			}

			// An empty item goes into every column at the same position, so all columns grow by
			// one together.
			res = m_api.TdbInsertItem(cursor, "");
			if ((res.getReturnCode() & 1) != 1)
				throwException(res, "TdbInsertItem");
		}
		m_api.TdbDeleteCursor(cursor);

		m_tupleCount++;

		// The handle is stamped with one past the current version, and that number is taken before
		// this insert's own entry is added below.
		TupleImpl tuple = new TupleImpl(super.getSession(), this, 
				m_record.getControl(), rowNumber, m_partNumber, 
				m_updates.getVersion() + 1, m_fieldNumbers, 
				m_fieldTypes);

		// Logged after the count is raised, as +1 at the inserted row.
		m_updates.addEntry(m_tupleCount - 1, rowNumber, 1);

		checkTuple(tuple); // needed for uninitialized fields

		return tuple;
	}

	/**
	 * Only rows 1 through getRowCount are accepted, so with 5 rows both tuple(0) and tuple(6)
	 * throw TRIPException. The handle gets the current version, so later inserts and deletes can
	 * re-map its row.
	 */
	public Tuple tuple(int row) throws TRIPException {
		// check if given row is in range
		if (row < 1 || row > m_tupleCount)
			throw new TRIPException("Row " + row + " is out of range.");

		Tuple tuple = new TupleImpl(super.getSession(), this, m_record.getControl(), 
				row, m_partNumber, m_updates.getVersion(), m_fieldNumbers, m_fieldTypes);

		return tuple;
	}
}

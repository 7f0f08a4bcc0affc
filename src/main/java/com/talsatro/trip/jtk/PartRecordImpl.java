/*
 * Represents one part of a record through a server cursor that TdbSetRecordPart places on that
 * part; finalize releases the cursor. A server return code counts as success when it is odd.
 * Fields, tuple lists and removal all work through the owning record's control value and this part
 * number.
 */
package com.talsatro.trip.jtk;

class PartRecordImpl extends TRIPObject implements PartRecord 
{
	private String m_name;
	private int m_partNo;
	private int m_cursor;
	private Record m_record;
	
	/**
	 * Opens a cursor on the given part number; a return code that is not odd throws.
	 */
	protected PartRecordImpl(Record record, int partNo) throws TRIPException
	{
		m_record = record;
		init(((TRIPObject)record).getSession());
		m_partNo = partNo;
		m_cursor = 0;
		CallResult cRes = null;				
		cRes = m_api.TdbSetRecordPart(m_cursor, m_record.getControl(), m_partNo);
		if ((returnCode(cRes) & 1) != 1) {
			throwException(cRes);
		}
		m_cursor = ((Integer)cRes.getParameter(0)).intValue();
	}

	protected PartRecordImpl(Record record, String name, boolean create) throws TRIPException
	{
		CallResult cRes = null;
		m_record = record;
		m_cursor = 0; 
		init(((TRIPObject)record).getSession());
		
		// Tries part numbers 1, 2, and so on while the call returns exactly 1, keeping the cursor
		// from each odd return. The loop stops at the first other code, and that number becomes
		// the new part; for example, if parts 1 and 2 answer 1, the new part is 3.
		if(create)
		 {
			//...Create new part, by finding 
			// an available partNo
			do
			{
				m_partNo++;
				cRes = m_api.TdbSetRecordPart(m_cursor, m_record.getControl(), m_partNo);
				if ((cRes.getReturnCode() & 1) == 1) {
					m_cursor = ((Integer)cRes.getParameter(0)).intValue();
				}
			}
			while(cRes.getReturnCode() == 1);
	
			// No cursor means that no attempt returned an odd code.
			if(m_cursor == 0)
				throw(new TRIPException(cRes, "TdbSetRecordPart"));
	
			//...Set part name if not null 
			if(name != null)
			{
				CallResult cRes1 = m_api.TdbAppendRecordPart(m_cursor, name);
				// PART_NOT_EXIST is tolerated as well as an odd code.
				if (((cRes1.getReturnCode() & 1) != 1) &&
					(cRes1.getReturnCode() != TRIPapi.PART_NOT_EXIST)) {
					throwException(cRes1);
				}
			}
		 }
		else
		{
			//...Get partNo of named part 
			cRes = m_api.TdbCheckPartName(m_record.getControl(), 0, name);
			// PART_EXIST is accepted as well as an odd code; parameter 0 of the result gives the
			// part number.
			if(((cRes.getReturnCode() & 1) != 1) &&
				(cRes.getReturnCode() != TRIPapi.PART_EXIST)) {
				throwException(cRes, "TdbCheckPartName");
			}

			m_partNo = ((Integer)cRes.getParameter(0)).intValue();
		}
	
		//...Set cursor on the part 
		cRes = m_api.TdbSetRecordPart(m_cursor, m_record.getControl(), m_partNo);
		if ((returnCode(cRes) & 1) != 1) {
			throwException(cRes);
		}
		m_cursor = ((Integer)cRes.getParameter(0)).intValue();
		
		m_name = name;
		
					
	}
	
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable
	{
	    if (m_cursor != 0 && m_api != null)
	        m_api.TdbDeleteCursor(m_cursor);
	    super.finalize();
	}
	
	public TField field(int field_no) throws TRIPException 
	{
		return new TFieldImpl(m_record, m_partNo, field_no);
	}

	public TField field(String field_name) throws TRIPException 
	{
		return new TFieldImpl(m_record, m_partNo, field_name);
	}

	/**
	 * Switches the base to write mode and opens a separate cursor on this part, then deletes the
	 * part. That cursor is released before the delete result is checked, so it is released whether
	 * deletion fails or succeeds.
	 */
	public void remove() throws TRIPException 
	{
		int cursor = 0;	

		//...First Set base to delete mode 
		CallResult cRes1 = m_api.TdbSetBase(m_record.getControl(),
												m_record.getBaseName(), TRIPapi.MODE_WRITE);
		       
				if((cRes1.getReturnCode() & 1) == 1)
					; /*	"Base set to DELETE mode" */
				else
					throwException(cRes1, "TdbSetBase");		
		
		cRes1 = m_api.TdbSetRecordPart(cursor,
									m_record.getControl(), m_partNo);			

			if((cRes1.getReturnCode() & 1) == 1)
				cursor = ((Integer)cRes1.getParameter( 0 )).intValue();			
			else 
				throwException(cRes1, "TdbSetRecordPart");
		
			//...Delete part 
			CallResult cRes2 = m_api.TdbDeleteRecordPart(cursor, 1);
			//...Release cursor 
			m_api.TdbDeleteCursor(cursor);
			if((cRes2.getReturnCode() & 1) == 1)
				; //"Revision removed"
			else
				throwException(cRes2, "TdbDeleteRecordPart");
	}
	
	public int getPartNo(){ return m_partNo; }
	public String getPartName(){ return m_name; }
	public Record getRecord(){ return m_record; }
	
	/**
	 * Builds a tuple list over this part of m_record, ordered by orderby.
	 */
	public TupleList  newTupleList(String orderby) throws TRIPException {
		return new TupleListImpl (super.getSession(), m_record, this, orderby);
	}

}

package com.talsatro.trip.jtk;

/**
 * PartRecordImpl passes getControl() as the cursor in every part-level database call, and passes
 * getBaseName() when setting the base to write mode before a part is removed.
 */
public interface Record{
			
	/**
	 * Releases this record and its cursor.
	 * After this record has been freed no other activity is allowed regarding this record.
	 */
	public abstract void free();
	
	/**
	 * Gets the m_rid attribute of this record.
	 * Expert info: The m_rid is the first item in the pair record number/cursor. 
	 * 
	 * @return The m_rid attribute
	 */
	public abstract int getRID();
	
	/**
	 * Gets the m_ris attribute of this record. 
	 * Expert info: The m_ris is the second item in the pair record number/cursor. 
	 * 
	 * @return The m_ris attribute
	 */
	public abstract int getRIS();
	
	/**
	 * Gets the name of this record.
	 * Expert info: The name is a knomen, e.g. an identification that can be used without the cursor.
	 * 
	 * @return The record name.
	 */
	public abstract String getName();
	
	/**
	 * Gets the search which hit the record if any.
	 * 
	 * @return The search object which retrieved the record
	 */
	public abstract Search getSearch();
	
	/**
	 * Indicates if the record is locked.
	 * 
	 * @return true if so, else false
	 */
	public abstract boolean isLocked();

	/**
	 * Indicates if the current record is a newly created record.
	 * Expert info: Only put() and index() works for new records.
	 * @return <code>true</code> if the record is new, else <code>false</code> 
	 */
	public abstract boolean isNew(); 
	
	/**
	 * Gets the field object for field given by index.
	 * @param fieldIdx the field of interest
	 * 
	 * @return a field acting as a locator for the given record (related to the part) and the field
	 * @throws TRIPException if retrieval fails
	 */
	public abstract TField field(int fieldIdx) throws TRIPException;

	/**
	 * Gets the field object for field given by name.
	 * @param fieldName the field of interest
	 * 
	 * @return a field acting as a locator for the given record (related to the part) and the field
	 * @throws TRIPException if retrieval fails
	 */
	public abstract TField field(String fieldName) throws TRIPException;
	
	/**
	 * Gets the number of parts connected to this record.
	 * If expert mode is on the number of parts are given, in normal mode the number of revisions are given.
	 * 
	 * @return The number of parts/ revisions attached to this record
	 * @throws TRIPException if retrieval fails
	 */
	public abstract int getPartCount() throws TRIPException;

	/**
	 * Gets the part object for part given by number.
	 * If expert mode, this part 0 is the root part, else part 1 is the first revision.
	 * 
	 * @param partNo revision number, must be a positive number
	 * 
	 * @return a part acting as a locator for the given record (related to the part)
	 * @throws TRIPException if retrieval fails
	 */
	public abstract PartRecord part(int partNo) throws TRIPException;
	
	/**
	 * Gets the part object for part given by part name.
	 * 
	 * @param partName part name, must not be null
	 * 
	 * @return a part acting as a locator for the given record (related to the part)
	 * @throws TRIPException if retrieval fails
	 */
	public abstract PartRecord part(String partName) throws TRIPException;

	/**
	 * Creates a new part for the record.
	 * The parts are get numbers depending on operating mode (expert or normal), which will be the result of getPartNo().
	 * Expert info: In expert mode a record can have a part  with no as 0 (root part). In normal mode revisions starts at 1.
	 * @return created part
	 * @throws TRIPException if created fails
	 */
	public abstract PartRecord newPart() throws TRIPException;
	
	/**
	 * Creates a new part for the record.
	 * The parts are get numbers depending on operating mode (expert or normal), which will be the result of getPartNo().
	 * @param partName part name
	 * @return created part
	 * @throws TRIPException if created fails
	 */
	public abstract PartRecord newPart(String partName) throws TRIPException;
	
	/**
	 * This method returns number of hit parts including root part.
	 * Expert info: Root part is part with number 0. Normal mode users don't need to consult this method.
	 * @return hit part count.
	 * @throws TRIPException if count fails
	 */
	public abstract int getHitPartCount() throws TRIPException;

	/**
	 * This method returns maximum hit part number.
	 * Expert info: If expert mode is on the part number 0 is maximum just if there are no other hit parts. If expert mode is off this method returns always 1.
	 * @return maximum hit part number
	 * @throws TRIPException if retrieval fails
	 */
	public abstract int getMaxHitPart() throws TRIPException;

	/**
	 * This method returns hit part object with specified partNo and <code>null</code> on fail.
	 * @param partNo hit part number
	 * @return part with number
	 * @throws TRIPException if retrieval fails
	 */
	public abstract PartRecord hitPart(int partNo) throws TRIPException; 
	
	/**
	 * This method loads a record by given name.
	 * This method is meant to be used only by records without search (new records)
	 * and rid is stored in database.
	 * @param name name used to find rid #
	 * @throws TRIPException if loading fail
	 */
	public abstract void load(String name) throws TRIPException;

	/**
	 * Stores the current record.
	 * 
	 * @throws TRIPException if put fails
	 */
	public abstract void put() throws TRIPException;

	/**
	 * Indexes the current record and the parts attached to the record.
	 * If this record is new it is created and indexed.
	 * If this record already exists the record, and it's attached parts, are re-index.
	 * All new fields also become stored in the database
	 * The indexed parts will be given numbers in same order as revisions would get them if new parts.
	 * Expert inf: Part with no 0, root part also gets indexed.
	 * Expert info: New records changed by the grammar munging will be reindexed by DP, in both modes.
	 * 
	 * @throws TRIPException if indexing fails
	 */
	public abstract void index() throws TRIPException;

	/**
	 * This method deletes the current record in the database.
	 * 
	 * @throws TRIPException if removal fails
	 */
	public abstract void remove() throws TRIPException;

	/**
	 * This method returns time stamp.
	 * @return time stamp of the current record in the format YYYYMMDDhhmmss 
	 * @throws TRIPException if retrival fails
	 */
	public abstract String getTimeStamp() throws TRIPException;
	
	/**
	 * Adds a named record to the base of this record.
	 * This small library method gets an unused RID by calling TdbSetBase.
	 * The method calls TdbPutName to attach a name to that newly reserved record.
	 * The cursor is connected to the record, and the name is bound to the base.
	 * 
	 * @param recordName the name of the record to create, must not be empty string or null
	 * @return the newly reserved RID
	 * @throws TRIPException if adding fails
	 */
	public abstract int addRecord(String recordName) throws TRIPException;
	
	/**
	 * This method returns the name of the database of this record.
	 *  
	 * @return base name
	 */
	public abstract String getBaseName();

	/**
	 * This method returns the database of this record.
	 *  
	 * @return database
	 */
	public abstract Database getDatabase();
	
	/**
	 * This method returns the cursor of this record.
	 *  
	 * @return cursor
	 */
	public abstract int getControl();
	
	/**
	 * PartRecord offers the same call; its implementation passes this record and the part to
	 * TupleListImpl.
	 */
	public abstract TupleList  newTupleList(String orderby) throws TRIPException;

	public abstract XMLRecord getXmlRecord() throws TRIPException;
}

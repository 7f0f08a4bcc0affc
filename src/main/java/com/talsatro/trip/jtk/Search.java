package com.talsatro.trip.jtk;

/**
 * A search object contains all associated information 
 * of a search that has been done.
 * 
 * <pre>
 *  Example:
 *  
 *  Search s1 = mySession.search(mySession.find("(first and last),aut+"));
 *  int hitCount = s1.getHitCount(); // returns number of hits
 *  String searchOrder = s1.getSearchOrder(); // returns the converted
 *                                            // search string
 *  s1.sort("field 245 attr a"); // sort search no 1                                           
 * </pre>
 * @see com.talsatro.trip.jtk.Session
 * @see com.talsatro.trip.jtk.Database
 *
 */

public interface Search
{

  /**
   * Get search number related to this search.
   *  
   * @return int search number
   */
	public int getSearchNumber();
  /**
   * Get record count related to this search.
   *  
   * @return int record count
   */
	public int getRecordCount();
	  /**
	   * Get hit count related to this search.
	   *  
	   * @return int hit count
	   */
	public int getHitCount();
	  /**
	   * Get search order related to this search.
	   *  
	   * @return String search order
	   */
	public String getSearchOrder();

	  /**
	   * Returns a RecordObject related to this record
	   * and search that is specified by <code>ris</code>
	   * in search <code>searchno</code>.
	   * 
	   *  <p>
	   *  If locked is set to <tt>true</tt> the record is locked.
	   *
	   * @param ris Relative Identifier in Search
	   * @param locked the locked state of this record
	   * @return  Record
	   */
	public Record record(int ris, boolean locked) 
		throws TRIPException;
	  /**
	   * Returns a RecordObject related to this record
	   * and search that is specified by <code>ris</code>
	   * in search <code>searchno</code>.
	   * 
	   *  <p>
	   *  The record is not locked.
	   *
	   * @param ris Relative Identifier in Search
	   * @return Record
	   */
	public Record record(int ris) 
		throws TRIPException;

	
	/**
	 * sort this search
	 * 
	 * @param sortOrder the search order
	 * @see com.talsatro.trip.jtk.Session#find
	 */
	public void sort( String sortOrder )
		throws TRIPException;
	
}
// end Search

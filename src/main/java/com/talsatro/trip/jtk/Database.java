package com.talsatro.trip.jtk;

/**
    \brief Interface of the database object.
    Can handle regular and related records by creation and by deletion.
    \see com.talsatro.trip.jtk.DatabaseImpl
*/
public interface Database{


// PUBLIC METHODS --------------------------------------------------------

/** 
    \brief  Open the base.
    @return FALSE if failed.  
*/

    abstract public int open();

/** \brief Returns the name of the base considering the character case*/
    abstract public String getName();

/** \brief Returns true if the current user is the owner of the base(s). */
    abstract public boolean isOwner();

/*!
  Return true if write access is allowed, i.e., the DB_ProhibitWriteAccess bit in the flags is not set or the current user is the owner of the base.*/
    abstract public boolean hasWriteAccess();

/*!
  Return true if something (not all) to be read or there is global read scope.*/
    abstract public boolean hasReadAccess();

/*!
 Get the number of records in the database.
 \return The number of main database records. If failed, 0 returned.
 \sa hasReadAccess, hasWriteAccess
 \exception TRIPException
*/
    abstract public int getRecordCount() throws TRIPException;

 /*!
  @return The date and time when this database was indexed last time.
  \exception TRIPException
   */
    abstract public String getLastIndexed() throws TRIPException;

/*!
 @return The date and time when this database was updated last time.
 \exception TRIPException
 */
    abstract public String getLastUpdated() throws TRIPException;

/*!
  Create a new main database record and return it.
  \return The new main record.
  \exception TRIPException
  \sa newRecord( String key )
 */
    abstract public Record newRecord() throws TRIPException;

/*!
  Create a new main database record and return it.
  \param strKey The key of the record.
  \return The new main record with this key.
  \exception TRIPException
  \sa newRecord()
 */
    abstract public Record newRecord( String strKey) throws TRIPException;

/*!
 Return an existing main numbered record. This method cannot create new records.
 \param nRecno Record number
 \return The existing record with this number.
 \sa record( String strTag )
 \exception TRIPException
 */
    abstract public Record record( int nRecno ) throws TRIPException;

/*!
 Return an existing main numbered record. This method cannot create new records.
 
 @param nRecno Record number
 @param lock If true, the record remains locked
 
 @return The record with this number.
 @sa record( String strTag ), record( String strTag, boolean lock)
 @exception TRIPException
 
 */
    abstract public Record record( int nRecno, boolean lock ) throws TRIPException;

/*!
 Return an existing main database record. This method cannot create new records.
 \param strKey The key of the record.
 \return The existing record with this key.
 \sa record(int nRecno)
 \exception TRIPException
 */
    abstract public Record record( String strKey ) throws TRIPException;

/*!
 Return an existing main database record. This method cannot create new records.
 
 @param strKey The key of the record.
 @param lock If true, the record remains locked
 
 @return The record with this key.
 
 @sa record(int nRecno, boolean lock)
 
 @exception TRIPException
 */
    abstract public Record record( String strKey, boolean lock ) throws TRIPException;

/** \brief Returns the format of the database with the given name. */
    abstract public Format format( String strFormatName );

/**
 Index this database.
 
 \param bRecindex If true, do a record index as well.
 \exception TRIPException
 */
    abstract public void index(boolean bRecindex) throws TRIPException;

/*!
 To read the read scope for a user in the base.

 \param strUserID User name/user ID.
 \returns User scope.
 \exception TRIPException
 \sa getWriteScope, setReadScope
 */

    abstract public String getReadScope(String strUserID) throws TRIPException;

/*!
 Set the read scope for a user in the database.
 
 \param strUserID User name/user ID of the database user whose scope is to be set.
 \param strScope New read scope for the given user.
 \exception TRIPException
 \sa hasReadAccess, setWriteScope, setWriteDBAccess, setReadDBAccess, getReadDBAccess
 */

    abstract public void setReadScope(String strUserID, String strScope) throws TRIPException;

/*!
 To read the write scope for a user in the database.
 
 \param strUserID User name/user ID.
 \returns User scope.
 \sa getReadScope, setReadScope, getReadDBAccess
 \exception TRIPException
 */

    abstract public String getWriteScope(String strUserID) throws TRIPException;

/*!
 Set a write scope for a user in the database.
 
 \param strUserID User name/user ID of the database user whose scope is to be set.
 \param strScope Write scope for the given user.
 \sa setReadScope, hasWriteAccess, getReadDBAccess, getReadScope, setReadDBAccess, getWriteScope, setWriteDBAccess
 \exception TRIPException
 */

    abstract public void setWriteScope(String strUserID, String strScope) throws TRIPException;

/*!
 To read the selective read access for a user in the base.
 
 \param strUserID User name/user ID.
 \returns User access.
 \sa getWriteDBAccess, setReadDBAccess, getReadScope, setReadScope, getWriteScope, setWriteScope
 \exception TRIPException
 */

    abstract public String getReadDBAccess(String strUserID) throws TRIPException;

/*!
 Set the selective read access for a user in the database.

 \param strUserID User name/user ID of the database user whose access type is to be set.
 \param strAccess Access type.
 \sa hasReadAccess, setWriteScope, setWriteDBAccess, setReadScope, getReadScope
 \exception TRIPException
 */

    abstract public void setReadDBAccess(String strUserID, String strAccess) throws TRIPException;

/*!
 This method returns the write access for a user in the database.
 
 \param strUserID User name/user ID.
 \returns User access.
 \sa setWriteDBAccess, getReadDBAccess, getReadScope, setReadScope, setWriteScope, getWriteScope
 \exception TRIPException
 */

    abstract public String getWriteDBAccess(String strUserID) throws TRIPException;

/*!
 Set write access for a user in the database.
 
 \param strUserID User name/user ID.
 \param strAccess Access type.
 \sa hasWriteAccess
 \exception TRIPException
 */

    abstract public void setWriteDBAccess(String strUserID, String strAccess) throws TRIPException;
}

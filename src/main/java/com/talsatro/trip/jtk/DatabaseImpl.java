/*
 * Wraps one named TRIP database for a session. The constructor probes ownership, update and read
 * rights once through TdbCheckBase. open() runs the shell's BAS command with the name and copies
 * the resulting search number, record count and hit count onto the session. The status getters
 * reload the update date, index date and record count through TdbBaseStatus, and only until a load
 * has succeeded. The access methods check ownership, read a group's BaseAccess, change its scopes
 * or bit flags, and write it back with TdbPutDbAccess.
 */
package com.talsatro.trip.jtk;

import java.lang.reflect.Array;

/**
 * <p> This class represents a TRIP database and provides means to manipulate
 * the database catalog parameters, update and index the database, create,
 * read, update and delete records.
 */

class DatabaseImpl extends TRIPObject implements Database
{

  /**
   * Upper-cased in the constructor and passed in that form to every later API call; the
   * constructor's own rights checks use the name exactly as given.
   */
  private String m_name;
  private boolean m_owner;
  private boolean m_writeaccess;
  private boolean m_readaccess;
  private String m_upddate;
  private String m_indexdate;
  private int m_reccount;
  /**
   * While true, refreshStatus skips TdbBaseStatus and the cached dates and count are returned.
   * open() and the cluster constructor set it, and no method here sets it back to false.
   */
  private boolean m_statusOk;
  private boolean m_isCluster;

  /**
   * A null name fails at toUpperCase with a NullPointerException before any rights are checked.
   */
  protected DatabaseImpl(Session session,
		    String name,
		    boolean isCluster)
  {
    super(session);

    m_name = name.toUpperCase();

    m_owner=false;
    m_writeaccess=false;
    m_readaccess=false;
    m_statusOk=false;
    m_isCluster = isCluster;

    // A cluster is granted read access without asking and is marked as loaded. Its record count
    // therefore stays 0 and its dates stay null until open() succeeds.
    if (isCluster)
    {
      m_readaccess = true;
      m_statusOk = true; // no refresh
    }
    else if (returnCode(m_api.TdbCheckBase(name, TRIPapi.CHECK_OWNERSHIP)) == 1)
    {
      m_owner=true;
      m_writeaccess=true;
      m_readaccess=true;
    }
    else if (returnCode(m_api.TdbCheckBase(name, TRIPapi.CHECK_UPDATE)) == 1)
    {
      m_writeaccess=true;
      m_readaccess=true;
    }
    else if (returnCode(m_api.TdbCheckBase(name, TRIPapi.CHECK_READ)) == 1)
    {
    m_readaccess=true;
    }

  }


  /**
  * open() opens the database by executing the BAS command
  * for this database name.
  * @return int    - retcode
  */
  public int open()
  {
    // The symbol name is passed padded with blanks to sixteen characters. Parameter 0 holds the
    // command word that gets the database name appended.
    CallResult cr = m_api.TdbShellSymbol("BAS             ");
    // An odd return code means success throughout this class. On failure, open() returns the code
    // to the caller rather than throwing.
    if( (returnCode(cr) & 1) != 1 )
      return(returnCode(cr));

    String openCcl = (String)cr.getParameter(0) + " " + m_name;

    // In V340 mode the CCL runs directly; otherwise it is sent to the DAO and then executed by
    // TdbDaoOrder.
    if ( m_session.IsV340Compatible() ) {
      cr = m_api.TdbExecuteCcl(openCcl);
      if( (cr.getReturnCode() & 1) != 1 )
        return(returnCode(cr));
    } else {
      cr = m_api.TdbShellToDao(openCcl);
      if( (cr.getReturnCode() & 1) != 1 )
        return(returnCode(cr));

      cr = m_api.TdbDaoOrder();
      if( (cr.getReturnCode() & 1) != 1 )
        return(returnCode(cr));
    }

    // result of the open command, returned at the end
    CallResult openCr = cr;

    // The dates are reset first, so a failed status call leaves empty strings rather than older
    // values.
    m_upddate="";
    m_indexdate="";

    if ( !m_isCluster ) {
      cr=m_api.TdbBaseStatus(m_name);
      if ( (returnCode(cr) & 1) == 1 )
      {
        m_upddate=(String) cr.getParameter(0);
        m_indexdate=(String) cr.getParameter(1);
      }
    }

    if ( m_session.IsV340Compatible() ) {
      // Search 0 is read back. Its parameters 0, 1 and 2 are the search number, the record count
      // and the hit count.
      cr=m_api.TdbSearchResult(0);
      if( (cr.getReturnCode() & 1) != 1 )
        return(returnCode(cr));
    } else {
      cr=m_api.TdbGetSearch(0);
      if( (cr.getReturnCode() & 1) != 1 )
        return(returnCode(cr));
    }

    int searchNumber = ((Integer) cr.getParameter(0)).intValue();
    m_reccount = ((Integer) cr.getParameter(1)).intValue();
    int hitCount = ((Integer) cr.getParameter(2)).intValue();

    m_session.setSearchNumber(searchNumber);
    m_session.setRecordCount(m_reccount);
    m_session.setHitCount(hitCount);

    // The hits flag follows the record count, not hitCount.
    if ( m_reccount > 0 ) m_session.setHits(true);
    else                  m_session.setHits(false);

    // This is set even if the status call above failed, so later getters keep the empty dates. An
    // early return above leaves the flag unchanged.
    m_statusOk=true;
    return(returnCode(openCr));  
  }

  private void refreshStatus() throws TRIPException
  {
    // If the status call fails, m_statusOk stays false and the result goes to throwException, so
    // the next getter tries again.
    if ( !m_statusOk && !m_isCluster ) {
      CallResult cr=m_api.TdbBaseStatus(m_name);
      if ( (returnCode(cr) & 1) == 1 )
      {
        m_upddate=(String) cr.getParameter(0);
        m_indexdate=(String) cr.getParameter(1);
        m_reccount = ((Integer) cr.getParameter(2)).intValue();
        m_statusOk = true;
      }
      else
        throwException(cr);
    }
  }

  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
  }


  public String getName()
  {
    return(m_name);
  }

  public boolean isOwner()
  {
    return(m_owner);
  }

  public boolean hasWriteAccess()
  {
    return(m_writeaccess);
  }

  public boolean hasReadAccess()
  {
    return(m_readaccess);
  }

  /**
   * For a cluster this is 0 until open() succeeds, because refreshStatus never queries a cluster.
   */
  public int getRecordCount() throws TRIPException
  {
    refreshStatus();
    return(m_reccount);
  }

  /**
  * getLastIndexed() retrieves the timestamp of the most recent index operation.
  * Function uses the Tdb function TdbBaseStatus() to get the timestamp.
  * The timestamp is refreshed when calling open()
  * @return String index_date
  */
  public String getLastIndexed() throws TRIPException
  {
    refreshStatus();
    return(m_indexdate);
  }

  /**
  * getLastUpdated() retrieves the timestamp of the most recent update operation.
  * Function uses the Tdb function TdbBaseStatus to get the timestamp.
  * The timestamp is refreshed when calling open()
  * @return String upd_date
  */
  public String getLastUpdated() throws TRIPException
  {
    refreshStatus();
    return(m_upddate);
  }

  public Record newRecord() throws TRIPException
  {
    return(new RecordImpl(m_session, true, this));
  }

  public Record newRecord(String recordFormat) throws TRIPException
  {
    return(new RecordImpl(m_session, true, this, recordFormat, true));
  }

  public Record record(int recordNumber, boolean writeAccess)
      throws TRIPException
  {
    return(new RecordImpl(m_session, writeAccess, this, recordNumber));
  }

  public Record record(int recordNumber) throws TRIPException
  {
    // The one-argument record lookups open records read-only by passing false for writeAccess.
    return record( recordNumber, false );
  }

  public Record record(String recordAnchor, boolean writeAccess)
      throws TRIPException
  {
    return(new RecordImpl(m_session, writeAccess, this, recordAnchor, false));
  }

  public Record record(String recordAnchor) throws TRIPException
  {
    return record( recordAnchor, false );
  }

  public Format format(String formatName)
  {
    return(new FormatImpl(this, formatName));
  }

  public void index(boolean reIndex) throws TRIPException
  {
    int option=2;
    if (reIndex)
      option=18;
    // The option is 2 for a normal index or 18 when reIndex is set; a failing code goes to
    // throwException.
    CallResult cr=m_api.TdbBatchLoadIndex(option, getName(),"");
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);
  }

  public String getReadScope(String groupName) throws TRIPException {

    // Each scope method checks ownership first and then reads the group's BaseAccess. The setters
    // change one scope field and write the whole record back.
    CallResult cr = m_api.TdbCheckBase(m_name, TRIPapi.CHECK_OWNERSHIP);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

    cr = m_api.TdbGetDbAccess(groupName);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

    BaseAccess bAcc = (BaseAccess) cr.getParameter(0);

    return( bAcc.read_scope );
  }


  public void setReadScope(String groupName, String read_scope) throws TRIPException {

    CallResult cr = m_api.TdbCheckBase(m_name, TRIPapi.CHECK_OWNERSHIP);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

    cr = m_api.TdbGetDbAccess(groupName);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

    BaseAccess bAcc = (BaseAccess) cr.getParameter(0);
    bAcc.read_scope = read_scope;

    cr = m_api.TdbPutDbAccess(bAcc);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);
  }

  public String getWriteScope(String groupName) throws TRIPException {

    CallResult cr = m_api.TdbCheckBase(m_name, TRIPapi.CHECK_OWNERSHIP);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

    cr = m_api.TdbGetDbAccess(groupName);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

    BaseAccess bAcc = (BaseAccess) cr.getParameter(0);

    return( bAcc.write_scope );
  }

  public void setWriteScope(String groupName, String write_scope) throws TRIPException {

    CallResult cr = m_api.TdbCheckBase(m_name, TRIPapi.CHECK_OWNERSHIP);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

    cr = m_api.TdbGetDbAccess(groupName);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

    BaseAccess bAcc = (BaseAccess) cr.getParameter(0);
    bAcc.write_scope = write_scope;

    cr = m_api.TdbPutDbAccess(bAcc);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr);

  }


  public String getReadDBAccess(String groupName) throws TRIPException {

    // Read queries pass 1 and write queries pass 2; getDBAccess tests these as bit masks.
    return getDBAccess( groupName, 1 );
  }


  public void setReadDBAccess(String groupName, String access) throws TRIPException {

    setDBAccess( groupName, access, 1 );
  }

  public String getWriteDBAccess(String groupName) throws TRIPException {

    return getDBAccess( groupName, 2 );
  }

  public void setWriteDBAccess(String groupName, String access) throws TRIPException {

    // Passing 3 sets bit 2, so setDBAccess takes its write branches. At the selective-field step
    // it also ORs both bits 1 and 2 into each listed field.
    setDBAccess( groupName, access, 3 );
  }

  public String getDBAccess(String groupName, int access_type) throws TRIPException {

    CallResult cr = null;
    BaseAccess bAcc = null;

    cr = m_api.TdbCheckBase(m_name, TRIPapi.CHECK_OWNERSHIP);
    // Only a return code of exactly 1 passes here; any other code raises a TRIPException with the
    // owner message.
    if( cr.getReturnCode() != 1 )
      throw new TRIPException( cr.getReturnCode() , "TdbCheckBase", "You are not the owner of this database." );

    cr = m_api.TdbGetDbAccess(groupName);
    if( (returnCode(cr) & 1) == 1 )
      bAcc = (BaseAccess) cr.getParameter(0);
    else
      throwException(cr, "TdbGetDbAccess" );

    String access = "NONE";

    // The all-access bit takes priority over the selective bit. For a read query, all_access 1
    // gives "ALL"; all_access 0 with sel_access 1 gives "SEL" plus field names; neither gives
    // "NONE".
    if ( (bAcc.all_access & access_type) != 0 ) {

      access = "ALL";

    } else if ( (bAcc.sel_access & access_type) != 0 ) {

      StringBuffer ret_val = new StringBuffer("SEL");

      cr = m_api.TdbCreateRecordControl();
      if ( (cr.getReturnCode() & 1) != 1 )
        throwException(cr, "TdbCreateRecordControl" );

      int record_control = ((Integer) cr.getParameter(0)).intValue();

      m_api.TdbSetBase(record_control, m_name, TRIPapi.MODE_READ);

      // Entry i of field_access stands for field number i+1. Each flagged field whose check
      // succeeds adds ", NAME", giving a result such as "SEL, TITLE, AUTHOR". Fields whose check
      // fails are skipped without error.
      int num_fields = 600;

      for(int i=0; i<num_fields; i++) {

        if ( (Array.getByte(bAcc.field_access, i) & access_type) != 0 ) {

          CallResult cr2 = m_api.TdbCheckField(record_control, (i+1));
          if ( (cr2.getReturnCode() & 1) == 1 ) {

            String field_name = (String) cr2.getParameter(0);
            ret_val.append(", " );
            ret_val.append(field_name);
          }
        }
      }

      m_api.TdbDeleteRecordControl(record_control);

      access = ret_val.toString();
    }

    return access;
  }

  private void setDBAccess(String groupName, String access, int access_type) throws TRIPException {

    CallResult cr = null;
    BaseAccess bAcc = null;
    byte _read_flag = 0;

    cr = m_api.TdbCheckBase(m_name, TRIPapi.CHECK_OWNERSHIP);
    if( cr.getReturnCode() != 1 )
      throw new TRIPException( cr.getReturnCode() , "TdbCheckBase", "You are not the owner of this database." );

    cr = m_api.TdbGetDbAccess(groupName);
    if( (returnCode(cr) & 1) == 1 )
      bAcc = (BaseAccess) cr.getParameter(0);
    else
      throwException(cr, "TdbGetDbAccess" );

    // The original all_access is kept so the read branch below can tell whether write access was
    // granted to all fields before this call changed it.
    byte temp_all_access = bAcc.all_access;

    // For example, with all_access 0 and sel_access 3, setting write to ALL leaves all_access 3
    // and sel_access 1.
    if ( access.equalsIgnoreCase("ALL") ) {

      if ( (access_type & 2) == 0 ) {

        bAcc.all_access |= 1;  // READ
        bAcc.sel_access &= 2;

      } else {

        bAcc.all_access |= 3;  // WRITE
        bAcc.sel_access &= 1;
      }

    } else if ( access.equalsIgnoreCase("NONE") ) {

      // NONE for read clears both masks; NONE for write keeps only the read bits.
      if ( (access_type & 2) == 0 ) {

        bAcc.all_access &= 0;
        bAcc.sel_access &= 0;

      } else {

        bAcc.all_access &= 1;  // READ
        bAcc.sel_access &= 1;
      }

    } else {

      // A field list clears this type's all-access bit and sets its selective bit. The value must
      // then start with "ALL" or "SEL", and this prefix test is case-sensitive.
      if ( (access_type & 2) == 0 ) {

        bAcc.all_access &= 2;  // READ
        bAcc.sel_access |= 1;

      } else {

        bAcc.all_access &= 1;  // WRITE
        bAcc.sel_access |= 2;
      }

      boolean fieldAccess = false;

      if ( access.startsWith("ALL") )
        fieldAccess = true;
      else if ( !access.startsWith("SEL") )
        throw new TRIPException( 0, "Error in argument 'value'." );

      // The first four characters are dropped, so "SEL,TITLE,5" leaves "TITLE,5", while "SEL"
      // alone leaves an empty list.
      String to_be_processed = access.substring(Math.min(4, access.length()));

      if ( (access_type & 2) == 0 ) {

        // With the ALL prefix, every field gains the read bit. With SEL, a field keeps read only
        // if it has write: flag 2 becomes 3 and flag 1 becomes 0.
        for(int i=0; i<bAcc.field_access.length; i++) {

          byte _flag = Array.getByte(bAcc.field_access, i);

          if ( fieldAccess )
            _flag |= access_type;
          else
            if ( (_flag & 2) != 0 )
              _flag |= 1;
            else
              _flag &= 0;

          Array.setByte(bAcc.field_access, i, _flag);
        }

        // If write was granted to all fields before, it turns into selective write. _read_flag 2
        // then adds the write bit to each listed field at the OR step below.
        if ( (temp_all_access & 2) != 0 ) {

          _read_flag = 2;
          bAcc.all_access = 0;
          bAcc.sel_access |= 2;
        }
      }

      cr = m_api.TdbCreateRecordControl();
      if ( (cr.getReturnCode() & 1) != 1 )
        throwException(cr, "TdbCreateRecordControl" );

      int record_control = ((Integer) cr.getParameter(0)).intValue();

      m_api.TdbSetBase(record_control, m_name, TRIPapi.MODE_READ);

      // Items are split on commas and not trimmed. An item that parses as an integer is looked up
      // by field number, any other by name, so " TITLE" keeps its blank. An empty item is looked
      // up as field number 0.
      while( to_be_processed.length() > 0 ) {

        String _field = to_be_processed;
        int _fldno = 0;

        int pos = to_be_processed.indexOf(',');

        if ( pos < 0 ) {
          _field = to_be_processed;
          to_be_processed = "";
        } else {
          _field = to_be_processed.substring(0, pos);
          to_be_processed = to_be_processed.substring(pos+1);
        }

        try {
          _fldno = Integer.parseInt(_field);
          _field = "";
        } catch (Exception e) {
          /* Nothing to do here, just proceed
           * because the type of input was different.
           */
        }

        cr = null;

        if (_field.length() > 0)
          cr = m_api.TdbCheckField(record_control, _field);
        else
          cr = m_api.TdbCheckField(record_control, _fldno);


        // The record control is deleted before the failure is passed to throwException.
        if ( (returnCode(cr) & 1) != 1 ) {
          m_api.TdbDeleteRecordControl(record_control);
          throwException(cr, "TdbCheckField" );
        }

        // Parameter 1 is the field's 1-based position, so position 1 maps to field_access index 0.
        int field_position = ((Integer) cr.getParameter(1)).intValue();

        byte _pos_byte = Array.getByte(bAcc.field_access, field_position-1);


        // With the ALL prefix the listed fields are excluded: read keeps only bits 16 and 2, write
        // keeps only 16 and 1. With SEL, a read listing after a write-all grant turns flag 0 into
        // 3.
        if ( fieldAccess ) {

          if ( (access_type & 2) == 0 )
            _pos_byte &= (16+2);
          else
            _pos_byte &= (16+1);

        } else {
          _pos_byte |= (access_type | _read_flag);
        }

        Array.setByte(bAcc.field_access, field_position-1, _pos_byte);
      }

      m_api.TdbDeleteRecordControl(record_control);
    }


    // Every branch ends here, so the changed BaseAccess is stored once. A failure is reported
    // under the name "TdbPutTdbAccess".
    cr = m_api.TdbPutDbAccess(bAcc);
    if( (returnCode(cr) & 1) != 1 )
      throwException(cr, "TdbPutTdbAccess" );
  }
}

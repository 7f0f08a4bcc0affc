/*
 * Describes a link to a record in another database, given as one tab-separated string of database
 * name, record identity and URL. The string is split on first access and the parts are cached.
 * isXML and getRecord both look the identity up through a temporary record control opened
 * read-only on that database. isXML caches whether the record's DAV_NONXMLBLOB field is empty, and
 * getRecord opens the database and fetches the record by number.
 */
package com.talsatro.trip.jtk;

public class XMLLink extends TRIPObject {
	private String m_strLinkData;
	private XMLRecord m_xmlrec;
	private String m_strUrl = null;
	private String m_strDatabase = null;
	private String m_strIdentity = null;
	private Boolean m_bIsXML = null;
	
	XMLLink(Session sess, XMLRecord xmlrec, String strLinkData) {
		super(sess);
		m_xmlrec = xmlrec;
		m_strLinkData = strLinkData;
	}
	
	/**
	 * Splits at the first two tabs: "BOOKS\tR12\tdocs/r12" gives database BOOKS, identity R12 and
	 * URL docs/r12, and any further tabs stay in the URL. With fewer than two tabs, substring gets
	 * a negative or reversed index and throws StringIndexOutOfBoundsException.
	 */
	private void evalLinkData() {
		if(m_strUrl == null || m_strDatabase == null || m_strIdentity == null) {
			int tab1idx = m_strLinkData.indexOf('\t');
			int tab2idx = m_strLinkData.indexOf('\t', tab1idx + 1);
			String strDatabase = m_strLinkData.substring(0, tab1idx);
			String strIdentity = m_strLinkData.substring(tab1idx + 1, tab2idx);
			String strUrl = m_strLinkData.substring(tab2idx + 1);
			m_strDatabase = strDatabase;
			m_strIdentity = strIdentity;
			m_strUrl = strUrl;
		}
	}

	/**
	 * Returns url of this xmllink.
	 */
	public String getUrl() {
		evalLinkData();
		return m_strUrl;
	}

	/**
	 * Returns db identity.
	 */
	public String getIdentity() {
		evalLinkData();
		return m_strIdentity;		
	}

	/**
	 * Returns database name which holds the linked record.
	 */
	public String getDatabaseName() {
		evalLinkData();
		return m_strDatabase;
	}
	
	/**
	 * Verifies, if the record to which this xmllink is pointing,
	 * is a real xml record or not.
	 */
	public boolean isXML() throws TRIPException {
		if(m_bIsXML == null) {
			evalLinkData();
			// The session status is saved first; every exit from this block, error branches
			// included, deletes the temporary control and calls TdbLoadStatus(3).
			m_api.TdbSaveStatus();
			int control = (Integer) m_api.TdbCreateRecordControl().getParameter(0);
			m_api.TdbSetBase(control, m_strDatabase, TRIPapi.MODE_READ);
			CallResult res = m_api.TdbCheckRecordName(control, m_strIdentity);
			// Only RECORD_EXIST counts as found; return code 0 means the record does not exist,
			// and any other code is an error.
			if (res.getReturnCode() == TRIPapi.RECORD_EXIST) { // XML hit
				int rnr = (Integer) res.getParameter(0);
				res = m_api.TdbGetRecordInBase(control, rnr);
				if ((returnCode(res) & 1) != 1) {
					m_api.TdbDeleteRecordControl(control);
					m_api.TdbLoadStatus(3);
					throwException(res);
				}
				res = m_api.TdbCheckField(control, "DAV_NONXMLBLOB");
				if ((returnCode(res) & 1) != 1) {
					m_api.TdbDeleteRecordControl(control);
					m_api.TdbLoadStatus(3);
					throwException(res);
				}
				int fieldNr = (Integer) res.getParameter(1);
				res = m_api.TdbSetCursor(0, control, fieldNr, 0, 0);
				if ((returnCode(res) & 1) != 1) {
					m_api.TdbDeleteRecordControl(control);
					m_api.TdbLoadStatus(3);
					throwException(res);
				}
				int cursor = (Integer) res.getParameter(0);
				res = m_api.TdbGetBlobSize(cursor);
				if ((returnCode(res) & 1) != 1) {
					m_api.TdbDeleteRecordControl(control);
					m_api.TdbLoadStatus(3);
					throwException(res);
				}
				int blobSize = (Integer) res.getParameter(0);
				// A blob size of 0 or less means no non-XML content is stored, so the record is
				// taken as XML.
				m_bIsXML = new Boolean(blobSize <= 0 ? true : false);
				m_api.TdbDeleteCursor(cursor);
			} else if (res.getReturnCode() != 0) {
				m_api.TdbDeleteRecordControl(control);
				m_api.TdbLoadStatus(3);
				throwException(res, "TdbCheckRecordName");			
			} else {
				m_api.TdbDeleteRecordControl(control);
				m_api.TdbLoadStatus(3);
				throwException(0, "Could not find linked record.", 
						"TdbCheckRecordName");
			}
			m_api.TdbDeleteRecordControl(control);
			m_api.TdbLoadStatus(3);
		}
		return m_bIsXML == null ? false : m_bIsXML.booleanValue();
	}
	
	/**
	 * Returns record which is linked through this xmllink instance.
	 */
	public Record getRecord() throws TRIPException {
		Record record = null;
		evalLinkData();	
		Database database = m_session.database(m_strDatabase);
		CallResult result = m_api.TdbCreateRecordControl();
		if ((result.getReturnCode() & 1) != 1)
			throwException(result, "TdbCreateRecordControl");
		int control = ((Integer) result.getParameter(0)).intValue();
		m_api.TdbSetBase(control, m_strDatabase, TRIPapi.MODE_READ);
		result = m_api.TdbCheckRecordName(control, m_strIdentity);
		// The temporary control serves only the name lookup and is deleted straight away; the
		// returned Record comes from database.record with the record number found.
		m_api.TdbDeleteRecordControl(control);
		if (result.getReturnCode() == TRIPapi.RECORD_EXIST) { // XML hit
			int rnr = (Integer) result.getParameter(0);
			database.open();
			try {
				// The DEL shell symbol supplies the prefix of a CCL order ending in S=0, which is
				// sent after the database is opened and before the record is read; any exception
				// in this step is caught, and the fetch still goes ahead.
				result = m_api.TdbShellSymbol("DEL");
				String del_dbformat = (String) result.getParameter(0);
				m_session.cclOrder(del_dbformat + " S=0");
			} catch (Exception e) {
			}
			record = database.record(rnr);
		} else if (result.getReturnCode() != 0) {
			throwException(result, "TdbCheckRecordName");			
		} else {
			throwException(0, "Could not find linked record.", "TdbCheckRecordName");
		}
		return record;
	}
}

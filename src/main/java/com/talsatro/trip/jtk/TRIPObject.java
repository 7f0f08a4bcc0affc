package com.talsatro.trip.jtk;

import com.talsatro.trip.jtk.log.Logger;

/**
 * TRIP object is mother class for all JTK objects. It encapsulates error
 * handling for TRIP and JTK exceptions.
 *
 * @see Session
 */
public class TRIPObject {
    // pointer to current API
    protected TRIPapi m_api;
    protected Session m_session;

    // last return code
    protected int m_rc;
    /**
     * Message of the last call. It falls back to the API status text when the call returned none.
     */
    protected String m_tdbMsg;

    protected Logger log = Logger.getLogger(TRIPObject.class);

    /**
     * Instantiates a new TRIP object on Session object.
     */
    protected TRIPObject() {
        // Starts at 1, which the low-bit success test used by callers treats as success.
        m_rc = 1;
        m_tdbMsg = "";

        // TRIP API initialization
        m_api = null;
        // Without a session returnCode cannot run, because it dereferences m_session; init must be
        // called first.
        m_session = null;
    }

    /**
     * Instantiates a new TRIP object on TRIP session.
     * 
     * @param session Session object that object is associated with
     */
    protected TRIPObject(Session session) {
        init(session);
    }

    @Override
    protected void finalize() throws Throwable {
        m_api = null;
        m_session = null;
    }

    protected void init(Session session) {
        m_rc = 1;
        m_tdbMsg = "";

        // Every object created on a session shares that session's API reference.
        m_api = ((TRIPObject) session).getAPI();
        m_session = session;
    }

    /**
     * Updates last return code and its text message for this object and
     * for the underlying session object.
     * 
     * @param result Result of an API call
     * @return Error code
     */
    protected int returnCode(CallResult result) {
        m_rc = result.getReturnCode();
        m_tdbMsg = result.getMessage();

        if ((m_tdbMsg == null || m_tdbMsg.length() < 1) && m_api != null)
            m_tdbMsg = m_api.getStatusText();

        // Copies the result to the session so its last code matches. This is skipped when this
        // object is the session itself, which would otherwise recurse forever.
        if (!m_session.equals(this))
            ((TRIPObject) m_session).returnCode(result);
        return m_rc;
    }

    /**
     * Throws the exception build from call result.
     * 
     * @param ret Result of an API call
     * @throws TRIPException the TRIP exception
     */
    protected void throwException(CallResult ret) throws TRIPException {
        returnCode(ret);
        throw new TRIPException(m_rc, m_tdbMsg);
    }

    /**
     * Throws the exception build from Java exception.
     * 
     * @param ret Java exception
     * @throws TRIPException the TRIP exception
     */
    protected void throwException(Throwable ret) throws TRIPException {
        // A Java failure is not a TRIP error, so the code is reset to zero, matching
        // TRIPException.getReturnCode.
        m_rc = 0;
        m_tdbMsg = "";
        throw new TRIPException(ret);
    }

    /**
     * Throws the exception build from call result with additional information.
     * 
     * @param ret Result of an API call
     * @param info Error message
     * @throws TRIPException the TRIP exception
     */
    protected void throwException(CallResult ret, String info)
            throws TRIPException
    {
        returnCode(ret);
        // info takes the call-name slot, giving "TRIP Error #rc in info:" followed by the API text
        // on the next line.
        throw new TRIPException(m_rc, info, m_tdbMsg);
    }

    /**
     * Throws the exception build from error information.
     * 
     * @param retcode Error code
     * @param msg Error message
     * @param info Additional error info
     * @throws TRIPException the TRIP exception
     */
    protected void throwException(int retcode, String msg, String info)
            throws TRIPException
    {
        m_rc = retcode;
        m_tdbMsg = msg;
        throw new TRIPException(m_rc, info, m_tdbMsg);
    }

    /**
     * Gets the TRIP API to execute TRIP calls directly (not recommeded).
     * 
     * @return TRIP API to make direct calls
     */
    public TRIPapi getAPI() {
        return m_api;
    }

    /**
     * Gets the session for this object.
     * 
     * @return Session associated with this object
     */
    public Session getSession() {
        return m_session;
    }

    /**
     * Gets the last return code for this object.
     * 
     * @return the last return code
     */
    public int getLastReturnCode() {
        return m_rc;
    }

    /**
     * Gets the last return code message for this object.
     * 
     * @return the last return code message
     */
    public String getLastReturnMessage() {
        return m_tdbMsg;
    }

    protected boolean checkViewVersion(int viewId, int version) {
        // Requires the session to be a SessionImpl; any other Session type throws
        // ClassCastException.
        return ((SessionImpl) m_session).checkViewVersion(viewId, version);
    }
}

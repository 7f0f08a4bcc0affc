/*
 * Wraps one user ID together with its profile, which the constructor reads once through
 * TdbGetUserProfile. Each other method makes a single API call and passes any result whose low bit
 * is clear to throwException.
 */
package com.talsatro.trip.jtk;

class UserImpl extends TRIPObject implements User {
	private UserProfile m_profile;
	private String m_strUserID;

	protected UserImpl(Session sess, String strUserID) throws TRIPException {
		super(sess);
		CallResult res = m_api.TdbGetUserProfile(strUserID);
		if ((res.getReturnCode() & 1) != 1) {
			throwException(res, "TdbGetUserProfile");
		}

		m_profile = (UserProfile) res.getParameter(0);
		m_strUserID = strUserID;
	}

	public UserProfile getUserProfile() {
		return m_profile;
	}
	
	/**
	 * idx is the 0-based position in the profile's group list; the group number stored there is
	 * turned into a name by the API.
	 */
	public String getGroupName(int idx) throws ArrayIndexOutOfBoundsException, TRIPException {
		int groupNumber = m_profile.getGroup(idx);
		CallResult res = m_api.TdbGetGroupName(groupNumber);
		if ((res.getReturnCode() & 1) != 1) {
			throwException(res, "TdbGetGroupName");
		}
		return (String) res.getParameter(0);
	}

	public void remove() throws TRIPException {
		CallResult res = m_api.TdbDeleteUser(m_strUserID);
		if ((res.getReturnCode() & 1) != 1) {
			throwException(res, "TdbDeleteUser");
		}
	}

	/**
	 * Sends the cached profile object, so changes the caller made to its public fields are written
	 * back here.
	 */
	public void updateProfile() throws TRIPException {
		CallResult res = m_api.TdbPutUserProfile(m_profile);
		if ((res.getReturnCode() & 1) != 1) {
			throwException(res, "TdbPutUserProfile");
		}
	}

	public void setPassword(String password) throws TRIPException {
		CallResult res = m_api.TdbSetPassword(m_strUserID, password);
		if ((res.getReturnCode() & 1) != 1) {
			throwException(res, "TdbSetPassword");
		}
	}

	/**
	 * Returns the ID given at construction; this method is not part of the User interface.
	 */
	public String getUserName() {
		return m_strUserID;
	}
}

/*
 * Ties a session, through the superclass, to a group name that is fixed at construction and
 * returned unchanged.
 */
package com.talsatro.trip.jtk;

class GroupImpl extends TRIPObject implements Group {
	private String m_strGroupName;

	protected GroupImpl(Session sess, String strGroupName) {
		super(sess);
		m_strGroupName = strGroupName;
	}

	public String getGroupName() {
		return m_strGroupName;
	}
}

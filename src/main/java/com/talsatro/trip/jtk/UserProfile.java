/*
 * Holds a user's profile data; the name and group numbers are set only by code in the package, and
 * the other fields are public.
 */
package com.talsatro.trip.jtk;

import java.util.Vector;

public class UserProfile {
	protected String name;
	protected Vector groups = new Vector();
	
	public String company, address1, address2, phone;
	public String start_record;
	public int start_module;
	public String dateform_sep;
	public int dateform_nr;

	public boolean user_manager, file_manager, os_entry;

	protected UserProfile() {
	}

	public String getName() {
		return name;
	}

	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * idx is 0-based; Vector.elementAt throws ArrayIndexOutOfBoundsException for any value outside
	 * 0 to getGroupCount()-1.
	 */
	public int getGroup(int idx) throws ArrayIndexOutOfBoundsException {
		return ((Integer) groups.elementAt(idx)).intValue();
	}
}

/*
 * Operations on one database user account: reading its profile and group names, updating the
 * profile, setting the password, and removing the account.
 */
package com.talsatro.trip.jtk;

public interface User {
	public UserProfile getUserProfile();
	
	public String getGroupName(int idx)
			throws ArrayIndexOutOfBoundsException, TRIPException;

	public void remove() throws TRIPException;

	public void updateProfile() throws TRIPException;

	public void setPassword(String password) throws TRIPException;
}

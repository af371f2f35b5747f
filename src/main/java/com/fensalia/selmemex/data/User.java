package com.fensalia.selmemex.data;

/**
 * A local user account, as read from the users provider.
 */
public class User {
	private int mId;
	private String mEmail;
	private String mFirstName;
	private String mLastName;

	public int getId() {
		return mId;
	}

	public void setId(int pId) {
		mId = pId;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String pEmail) {
		mEmail = pEmail;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String pFirstName) {
		mFirstName = pFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String pLastName) {
		mLastName = pLastName;
	}
}

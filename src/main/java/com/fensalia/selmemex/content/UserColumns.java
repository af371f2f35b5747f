/*
 * Holds the users table's column names, its content URI and its MIME types.
 */
package com.fensalia.selmemex.content;

import android.net.Uri;

public interface UserColumns {
	public static final String ID = "id";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String UPDATED_AT = "updated_at";
	public static final String CREATED_AT = "created_at";
	
	/**
	 * Built from the provider's AUTHORITY and users path, so it matches TYPE_USERS, and insertUser
	 * appends row ids to it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
		    + SelmeMexContentProvider.AUTHORITY + "/"
		    + SelmeMexContentProvider.DATABASE_AUTHORITY_USERS);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.selmemex.users";
	public static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.selmemex.users";
}

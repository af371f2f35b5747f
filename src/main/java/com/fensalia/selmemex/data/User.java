package com.fensalia.selmemex.data;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A local user account, as read from the users provider.
 */
public class User {
	/**
	 * The form in which a password is stored and looked up: PBKDF2 of the password, salted with
	 * the account's email, so the same password gives another value for each account.
	 */
	public static String hashPassword(String email, String password) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), email.getBytes("UTF-8"), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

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

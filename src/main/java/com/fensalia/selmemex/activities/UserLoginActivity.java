/*
 * Shows the login screen: it inflates its layout, then turns on the header back button and sets
 * the title to the login string.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class UserLoginActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		initBackButton();
		setHeaderTitle(getString(R.string.user_login));
	}

}

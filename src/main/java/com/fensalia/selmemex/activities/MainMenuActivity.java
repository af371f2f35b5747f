/*
 * Main menu screen whose header right button shows a login or logout label depending on whether a
 * user id is stored.
 */
package com.fensalia.selmemex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selmemex.omahaandroid.R;

public class MainMenuActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        super.setHeaderTitle(getString(R.string.language_header));
        super.initBackButton();
    }

    /**
     * The button is set in onResume rather than onCreate, so its label reflects a login or logout
     * made on another screen. A tap logs out first if a user is stored, then opens the login
     * screen in either case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        super.setHeaderRightButton(isUserInSystem() ? getString(R.string.user_logout) : getString(R.string.user_login), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isUserInSystem()) {
                    userLogout();
                }
                startActivity(new Intent(MainMenuActivity.this, UserLoginActivity.class));
            }
        });
    }
}

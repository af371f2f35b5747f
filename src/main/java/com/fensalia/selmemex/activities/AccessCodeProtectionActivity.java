/*
 * Entry screen that shows a styled title and a login button. Tapping the button stores an accepted
 * flag in the default shared preferences and opens the main menu. The click handler dispatches on
 * the view id, choosing between that login path and a path that prepares an access-code request
 * through an email app.
 */
package com.fensalia.selmemex.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.utils.Logger;

/**
 * Enter page: the login button marks the access code as accepted and opens the main menu.
 */

public class AccessCodeProtectionActivity extends DefaultActivity implements View.OnClickListener {

    private EditText mEtAccessCode;
    private EditText mEtPinCode;
    private Button mBtnLogin;
    private Button mBtnApplyNow;
    private TextView tw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_button);
        tw = (TextView)findViewById(R.id.startTextView);
        // The font path is relative to the app's assets folder, and the font is loaded each time
        // the screen is created.
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "font/AlegreyaSans-Bold.ttf");
        tw.setTypeface(custom_font);

        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mBtnLogin.setOnClickListener(this);
    }

    private void checkForm() {
        // The flag is written with a synchronous commit before the main menu starts. It goes to
        // the same preferences file that getPrefs returns on every screen.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("access_code_accepted", true);
        editor.commit();
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
    }

    /**
     * Opens an email client with a prepared request for the access code.
     */

    private void sendEmail() {
        // ACTION_SENDTO with a mailto: data URI directs the request to email apps. The subject,
        // recipient and body all come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_core_email_subject));
        intent.setData(Uri.parse("mailto:" + getString(R.string.request_core_email_to)));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.request_core_email_message)); // body

        // NEW_TASK starts the email app in its own task rather than in this screen's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can handle the intent, startActivity throws ActivityNotFoundException. The
        // exception is logged and the user sees a short toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(e);
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The login id accepts the code and moves on to the main menu, and the apply-now id opens
        // the email request.
        switch (v.getId()) {
            case R.id.btn_login:
                checkForm();
                break;
            case R.id.btn_apply_now:
                sendEmail();
                break;
        }
    }

}

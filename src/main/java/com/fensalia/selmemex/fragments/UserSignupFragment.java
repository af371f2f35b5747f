/*
 * Registers a new user in the local user table through the content provider. On submit, checkForm
 * validates the fields and looks up the email. If every check passes, registerUser stores the
 * email, the password hashed with User.hashPassword, and the names. It then shows a dialog whose
 * button opens the login screen, passing the email and the typed password as extras for
 * prefilling.
 */
package com.fensalia.selmemex.fragments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.UserLoginActivity;
import com.fensalia.selmemex.content.UserColumns;
import com.fensalia.selmemex.data.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserSignupFragment extends DefaultFragment implements View.OnClickListener {

    private EditText
            mEtEmail,
            mEtPassword,
            mEtFirstName,
            mEtLastName;
    private TextView
            mTvSubmit;
    private DefaultActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (DefaultActivity) getActivity();
        mEtEmail = (EditText) getView().findViewById(R.id.et_user_email);
        mEtPassword = (EditText) getView().findViewById(R.id.et_user_password);
        mEtFirstName = (EditText) getView().findViewById(R.id.et_user_first_name);
        mEtLastName = (EditText) getView().findViewById(R.id.et_user_last_name);
        mTvSubmit = (TextView) getView().findViewById(R.id.tv_user_submit);
        mTvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_user_submit) {
            if (checkForm()) {
                registerUser();
            }
        }
    }

    /**
     * Inserts one row. The password is hashed with the email as first argument, the same call the
     * login query makes, so the two hashes match.
     */
    public void registerUser() {
        ContentValues cv = new ContentValues();
        cv.put("email", mEtEmail.getText().toString());
        cv.put("password", User.hashPassword(mEtEmail.getText().toString(), mEtPassword.getText().toString()));
        cv.put("first_name", mEtFirstName.getText().toString());
        cv.put("last_name", mEtLastName.getText().toString());

        mActivity.getContentResolver().insert(UserColumns.CONTENT_URI, cv);

        mActivity.standardAlertDialog(R.string.user_dialog_title,
                R.string.user_added_to_db, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The extras are read from the fields when the dialog button is pressed.
                        // The login fragment prefills its fields from the "email" and "password"
                        // keys.
                        Intent intent = new Intent(mActivity, UserLoginActivity.class);
                        intent.putExtra("email", mEtEmail.getText().toString());
                        intent.putExtra("password", mEtPassword.getText().toString());
                        startActivity(intent);
                    }
                });
    }

    /**
     * Counts the rows whose email equals the given one. Try-with-resources closes the cursor once
     * the count is read.
     */
    public boolean userExists(String email) {

        try (Cursor c = mActivity.getContentResolver().query(UserColumns.CONTENT_URI,
                new String[]{
                        "first_name"
                },
                "email =  ?",
                new String[]{
                        email
                },
                null)) {
            // true when a user with this email is already stored
            return c.getCount() > 0;
        }
    }

    /**
     * Checks, in order, the email format (the same pattern as login), first name, last name,
     * password length and whether the email already exists. It stops at the first failure and
     * shows one dialog. The password needs at least three characters, so "ab" fails and "abc"
     * passes. The email lookup in the database runs only when every other check has passed.
     */
    public boolean checkForm() {

        boolean result = true;
        Pattern pattern = Pattern.compile("[A-Z0-9._%-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}", Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(mEtEmail.getText().toString());

        if (!matcher.matches()) {
            result = false;
            mActivity.standardAlertDialog(R.string.user_dialog_title, R.string.user_email_not_valid, null);

        } else if (mEtFirstName.getText().toString().length() == 0) {
            result = false;
            mActivity.standardAlertDialog(R.string.user_dialog_title, R.string.user_first_name_empty, null);

        } else if (mEtLastName.getText().toString().length() == 0) {
            result = false;
            mActivity.standardAlertDialog(R.string.user_dialog_title, R.string.user_last_name_empty, null);
        } else if (mEtPassword.getText().toString().length() < 3) {
            result = false;
            mActivity.standardAlertDialog(R.string.user_dialog_title,
                    R.string.user_pass_not_valid, null);
        } else if (userExists(mEtEmail.getText().toString())) {
            result = false;
            mActivity.standardAlertDialog(R.string.user_dialog_title,
                    R.string.user_exists, null);

        }
        return result;
    }
}

/*
 * Signs a user in against the local user table. The form's email and password are validated, the
 * password is hashed with User.hashPassword, and both are matched in a content-provider query. A
 * match becomes the activity's current user and a welcome dialog appears, whose button opens the
 * main menu; no match shows an authentication-failed dialog. The fields can be prefilled from the
 * launching intent's "email" and "password" extras, which the signup screen sets, and a sign-up
 * button opens that screen.
 */
package com.fensalia.selmemex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.MainMenuActivity;
import com.fensalia.selmemex.activities.UserSignupActivity;
import com.fensalia.selmemex.content.UserColumns;
import com.fensalia.selmemex.data.User;
import com.fensalia.selmemex.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserLoginFragment extends DefaultFragment implements View.OnClickListener {

    private EditText
            mEtEmail,
            mEtPassword;
    private TextView mTvSubmit;
    private ImageView mIvSignup;
    private DefaultActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = (DefaultActivity) getActivity();

        mEtEmail = (EditText) getView().findViewById(R.id.et_user_email);
        mEtPassword = (EditText) getView().findViewById(R.id.et_user_password);
        mIvSignup = (ImageView) getView().findViewById(R.id.iv_user_register_now);
        mTvSubmit = (TextView) getView().findViewById(R.id.tv_user_submit);

        // The extras may be absent, so each key is checked before its field is filled.
        Bundle intentArgs = mActivity.getIntent().getExtras();

        if (intentArgs != null) {

            if (intentArgs.containsKey("email")) {
                mEtEmail.setText(intentArgs.getString("email"));
            }

            if (intentArgs.containsKey("password")) {
                mEtPassword.setText(intentArgs.getString("password"));
            }
        }
        mIvSignup.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);

    }

    /**
     * Returns false and shows one dialog for the first failing check: email format first, then an
     * empty password. The pattern must match the whole text, ignoring case: a local part of
     * letters, digits, dots, underscores, percent signs or hyphens, then an @, a domain, and a
     * final dot-separated label of two to four letters. A five-letter final label therefore fails.
     */
    public boolean checkForm() {

        Logger.v();

        boolean result = true;

        Pattern pattern = Pattern.compile("[A-Z0-9._%-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}", Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(mEtEmail.getText().toString());

        if (!matcher.matches()) {
            result = false;
            mActivity.standardAlertDialog(R.string.user_dialog_title, R.string.user_email_not_valid, null);
        } else if (mEtPassword.getText().toString().length() == 0) {
            result = false;
            mActivity.standardAlertDialog(R.string.user_dialog_title, R.string.user_pass_empty, null);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_user_submit:
                Logger.v("submit button");

                // The text is read once before validation, and these same values go into the
                // query.
                String email = mEtEmail.getText().toString(),
                        password = mEtPassword.getText().toString();

                if (checkForm()) {

                    Logger.v("Pass check form");

                    // The stored password is a hash, so the typed password is hashed together with
                    // the email in the same way signup stores it, and the query must match both
                    // columns.
                    Cursor c = ((mActivity.getContentResolver()).query(
                            UserColumns.CONTENT_URI,
                            new String[]{
                                    "id",
                                    "email",
                                    "first_name",
                                    "last_name"
                            },
                            "email =  ? " +
                                    "AND password = ? ", new String[]{
                                    email,
                                    User.hashPassword(email, password)
                            },
                            null
                    ));

                    // Only the first matching row is read. Columns are taken by index, in the
                    // projection order id, email, first_name, last_name.
                    if (c.getCount() > 0) {

                        Logger.v("User found");


                        c.moveToFirst();

                        User user = new User();
                        user.setId(c.getInt(0));
                        user.setEmail(c.getString(1));
                        user.setFirstName(c.getString(2));
                        user.setLastName(c.getString(3));

                        // The user is stored on the host activity before the dialog appears; the
                        // main menu opens only from the dialog's button.
                        mActivity.setUser(user);

                        mActivity.standardAlertDialog(getActivity().getString(R.string.user_dialog_title),
                                getActivity().getString(R.string.user_welcome_msg, user.getFirstName()),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(getActivity(), MainMenuActivity.class));
                                    }
                                });

                    } else {
                        Logger.v("User not found");
                        mActivity.standardAlertDialog(R.string.user_dialog_title, R.string.user_auth_failed, null);

                    }
                    // The cursor is closed on both branches, after the row has been copied into
                    // the User.
                    c.close();
                }
                break;

            case R.id.iv_user_register_now:
                Logger.v("register now button");
                startActivity(new Intent(getActivity(), UserSignupActivity.class));
                break;
        }
    }
}

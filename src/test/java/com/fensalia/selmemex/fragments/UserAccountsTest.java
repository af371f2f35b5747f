/*
 * Exercises sign-up and login through the screens the main menu opens. Each outcome is read from
 * the message of the latest alert dialog, then checked against what reached the users content
 * provider and the default shared preferences. Sign-up hands the email and password to the login
 * screen it starts next. A successful login stores the user's row id under "user_id", and a later
 * main menu exposes that user as its current user. Refusal cases reuse one screen and overwrite
 * its fields before each submit.
 */
package com.fensalia.selmemex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.fensalia.selmemex.Host;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.MainMenuActivity;
import com.fensalia.selmemex.activities.UserLoginActivity;
import com.fensalia.selmemex.activities.UserSignupActivity;
import com.fensalia.selmemex.content.UserColumns;
import com.fensalia.selmemex.data.User;
import com.selmemex.omahaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserAccountsTest {

    /**
     * The application context and its default preferences, set afresh in setUp for each test.
     */
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the flag is in place before any activity in the test is
        // built.
        prefs.edit().putBoolean("access_code_accepted", true).commit();
    }

    /** The login screen as the main menu's header button opens it. */
    private Activity openLogin() {
        // The login intent comes from the menu's header button, so the login screen gets whatever
        // extras the menu puts on it.
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class)).setup().get();
        menu.findViewById(R.id.btn_header_right).performClick();
        Intent login = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the message of the most recent alert dialog, which the submit is expected to have
     * just shown.
     */
    private static String submit(Activity screen) {
        screen.findViewById(R.id.tv_user_submit).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Confirms the latest dialog, then runs the main looper so that work posted by the button,
     * such as starting the next screen, has happened before the caller inspects it.
     */
    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two hops from the main menu: to login, then through its register-now button, whose started
     * intent builds the sign-up screen.
     */
    private Activity signupScreen() {
        Activity login = openLogin();
        login.findViewById(R.id.iv_user_register_now).performClick();
        Intent signup = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(UserSignupActivity.class, signup).setup().get();
    }

    /**
     * Only fills the four fields and leaves submitting to the caller, so one screen can be
     * refilled for several attempts.
     */
    private void signup(Activity screen, String email, String first, String last, String pass) {
        fill(screen, R.id.et_user_email, email);
        fill(screen, R.id.et_user_first_name, first);
        fill(screen, R.id.et_user_last_name, last);
        fill(screen, R.id.et_user_password, pass);
    }

    @Test
    public void signupStoresUserAndFillsLogin() {
        Activity screen = signupScreen();
        signup(screen, "ann@example.org", "Ann", "Lee", "abc");
        // The success message comes first; the next screen is started only once OK is pressed.
        assertEquals(app.getString(R.string.user_added_to_db), submit(screen));
        pressOk();
        // The login screen built from the sign-up's intent arrives with the email and password
        // already filled in.
        Intent next = shadowOf(screen).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        assertEquals("ann@example.org",
                ((EditText) login.findViewById(R.id.et_user_email)).getText().toString());
        assertEquals("abc", ((EditText) login.findViewById(R.id.et_user_password)).getText().toString());
        // Queries the provider directly by email to see what the sign-up stored.
        try (Cursor c = app.getContentResolver().query(UserColumns.CONTENT_URI,
                new String[]{"first_name", "last_name", "password"}, "email = ?",
                new String[]{"ann@example.org"}, null)) {
            c.moveToFirst();
            assertEquals("Ann Lee", c.getString(0) + " " + c.getString(1));
            // the password is not stored as it was typed, and the filled-in login accepts it
            assertNotEquals("abc", c.getString(2));
        }
        // The welcome uses the first name stored at sign-up.
        assertEquals("Welcome, Ann!", submit(login));
    }

    @Test
    public void signupRefusals() {
        Activity screen = signupScreen();
        String[][] cases = {
                {"ann@example", "Ann", "Lee", "abc", app.getString(R.string.user_email_not_valid)},
                {"ann@example.org", "", "Lee", "abc", app.getString(R.string.user_first_name_empty)},
                {"ann@example.org", "Ann", "", "abc", app.getString(R.string.user_last_name_empty)},
                {"ann@example.org", "Ann", "Lee", "ab", app.getString(R.string.user_pass_not_valid)}};
        for (String[] c : cases) {
            signup(screen, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], submit(screen));
        }
        // A valid sign-up is confirmed and its started login intent taken off the queue. The same
        // email with another name and password must then be refused as existing.
        signup(screen, "ann@example.org", "Ann", "Lee", "abc");
        submit(screen);
        pressOk();
        shadowOf(screen).getNextStartedActivity();
        signup(screen, "ann@example.org", "Anna", "Lee", "abcd");
        assertEquals(app.getString(R.string.user_exists), submit(screen));
        // With no selection the query counts every row; exactly one user means neither the refused
        // attempts nor the duplicate wrote anything.
        try (Cursor c = app.getContentResolver().query(UserColumns.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * Inserts a user straight through the content resolver, hashing the password with
     * User.hashPassword(email, password). It returns the row id parsed from the last segment of
     * the returned URI, which must be numeric.
     */
    private int storeUser() {
        ContentValues cv = new ContentValues();
        cv.put("email", "ann@example.org");
        cv.put("password", User.hashPassword("ann@example.org", "secret"));
        cv.put("first_name", "Ann");
        cv.put("last_name", "Lee");
        Uri row = app.getContentResolver().insert(UserColumns.CONTENT_URI, cv);
        return Integer.parseInt(row.getLastPathSegment());
    }

    @Test
    public void loginKeepsUserForLaterScreens() {
        // The id from the insert is what the login must store and what the later menu's current
        // user must carry.
        int id = storeUser();
        Activity login = openLogin();
        fill(login, R.id.et_user_email, "ann@example.org");
        fill(login, R.id.et_user_password, "secret");
        assertEquals("Welcome, Ann!", submit(login));
        // The id is already stored while the welcome dialog shows, before OK is pressed.
        assertEquals(id, prefs.getInt("user_id", -1));
        pressOk();
        Intent next = shadowOf(login).getNextStartedActivity();
        // The menu built from the login's next intent is read as a DefaultActivity, and its
        // current user must match the stored row.
        DefaultActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        assertEquals("Lee", menu.getCurrentUser().getLastName());
        assertEquals("ann@example.org", menu.getCurrentUser().getEmail());
        assertEquals(id, menu.getCurrentUser().getId());
    }

    @Test
    public void loginRefusals() {
        storeUser();
        Activity login = openLogin();
        // Each row is email, password and expected message. The four cases are a missing at sign,
        // an empty password, a password that differs only in case, and an unknown email; the last
        // two give the same failure message.
        String[][] cases = {
                {"ann.example.org", "secret", app.getString(R.string.user_email_not_valid)},
                {"ann@example.org", "", app.getString(R.string.user_pass_empty)},
                {"ann@example.org", "Secret", app.getString(R.string.user_auth_failed)},
                {"bob@example.org", "secret", app.getString(R.string.user_auth_failed)}};
        for (String[] c : cases) {
            fill(login, R.id.et_user_email, c[0]);
            fill(login, R.id.et_user_password, c[1]);
            assertEquals(c[2], submit(login));
        }
        // None of the failed attempts may leave a user id behind.
        assertFalse(prefs.contains("user_id"));
    }
}

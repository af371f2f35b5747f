/*
 * Tests of the start-up flow: how long the splash waits, where it sends the user depending on the
 * "access_code_accepted" preference, the enter screen, the main menu's navigation and its handling
 * of a permission refusal, and the header button's login and logout. setUp runs Host.prepare
 * before each test and takes the application's default shared preferences, which the tests use to
 * set up and check state. launchAndWait is the shared helper that runs the splash and returns the
 * intent it started.
 */
package com.fensalia.selmemex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fensalia.selmemex.Host;
import com.fensalia.selmemex.content.UserColumns;
import com.selmemex.omahaandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Context app;
    private SharedPreferences prefs;

    /**
     * Runs before each test, so the storage and expansion file are in place before any activity
     * starts.
     */
    @Before
    public void setUp() throws Exception {
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Checks the splash title, checks that nothing starts during the first 1000 ms, and checks
     * that the splash is finishing by 1600 ms. This bounds the splash delay to between 1000 and
     * 1600 ms, and the started intent is returned.
     */
    private Intent launchAndWait() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Depends on the layout order: the content frame's first child is the splash root, and the
        // root's first child is the title text.
        ViewGroup splashView = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Language Lessons", ((TextView) splashView.getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent it returns, so the earlier null check did not
        // consume it.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchOpensEnterPageUntilAccepted() {
        assertEquals(AccessCodeProtectionActivity.class.getName(),
                launchAndWait().getComponent().getClassName());
        // commit writes synchronously, so the second splash reads the new value.
        prefs.edit().putBoolean("access_code_accepted", true).commit();
        assertEquals(MainMenuActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void enterButtonStoresAcceptanceAndOpensMainMenu() {
        Activity enter = Robolectric.buildActivity(AccessCodeProtectionActivity.class,
                new Intent(app, AccessCodeProtectionActivity.class)).setup().get();
        // performClick runs the listener synchronously, so the preference can be checked on the
        // next line.
        enter.findViewById(R.id.btn_login).performClick();
        assertTrue(prefs.getBoolean("access_code_accepted", false));
        Intent next = shadowOf(enter).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        assertEquals("Language", ((TextView) menu.findViewById(R.id.tv_header_title)).getText().toString());
    }

    @Test
    public void mainMenuOpensSectionsAndAsksForPermissions() {
        prefs.edit().putBoolean("access_code_accepted", true).commit();
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class)).setup().get();
        // Each row pairs a text label with an image button, and both must open the screen at the
        // same index in screens.
        int[][] views = {
                {R.id.tv_main_menu_language, R.id.ibtn_main_menu_language},
                {R.id.tv_main_menu_cultural_notes, R.id.ibtn_main_menu_cultural_notes},
                {R.id.tv_main_menu_search, R.id.ibtn_main_menu_search},
                {R.id.tv_main_menu_credits, R.id.ibtn_main_menu_credits}};
        Class<?>[] screens = {CategoryListActivity.class, CulturalNotesActivity.class,
                AllWordsActivity.class, CreditsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            for (int id : views[i]) {
                menu.findViewById(id).performClick();
                // Each click's intent is taken off the queue here, so every click is checked
                // against its own intent.
                assertEquals(screens[i].getName(),
                        shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            }
        }

        // The last permission request the menu made, read after all the clicks.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Answering with two denials should lead the menu to offer the settings dialog.
        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to open setting?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the dialog click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page must open for this app's own package.
        assertEquals(Uri.fromParts("package", Host.PACKAGE, null), settings.getData());
    }

    @Test
    public void headerButtonFollowsLoginAndLogsOut() {
        // Inserts a user row through the provider; its id, taken from the returned Uri, is stored
        // as "user_id" so the menu treats the user as logged in.
        ContentValues cv = new ContentValues();
        cv.put(UserColumns.EMAIL, "ann@example.org");
        cv.put(UserColumns.FIRST_NAME, "Ann");
        Uri row = app.getContentResolver().insert(UserColumns.CONTENT_URI, cv);
        // The id is parsed as a long and cast, because the preference stores an int.
        prefs.edit().putBoolean("access_code_accepted", true)
                .putInt("user_id", (int) Long.parseLong(row.getLastPathSegment())).commit();

        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(
                MainMenuActivity.class, new Intent(app, MainMenuActivity.class)).setup();
        Activity menu = controller.get();
        Button right = menu.findViewById(R.id.btn_header_right);
        assertEquals("Log out", right.getText().toString());
        right.performClick();
        // Logging out removes the key entirely rather than resetting it.
        assertFalse(prefs.contains("user_id"));
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The same activity and button are kept, so the new label can only come from the menu
        // rereading the login state on resume.
        controller.pause().resume();
        assertEquals("Log in", right.getText().toString());
    }
}

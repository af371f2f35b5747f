/*
 * Base class for the app's screens. It sets up the window, orientation, volume keys and current
 * user, and offers shared helpers for the header bar, dialogs and preferences. The user is loaded
 * only when an id is stored in the default shared preferences, and setUser, userLogout and
 * isUserInSystem all work through that same USER_ID entry. The four file-data objects are static
 * and built on first request, so all subclass instances share one copy for the life of the
 * process. The header helpers look up views by id, so subclasses call them after setContentView.
 */
package com.fensalia.selmemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.content.UserColumns;
import com.fensalia.selmemex.data.AudioCulturalNotesFilesData;
import com.fensalia.selmemex.data.ImageCulturalNotesFilesData;
import com.fensalia.selmemex.data.TalkFilesData;
import com.fensalia.selmemex.data.User;
import com.fensalia.selmemex.data.VideoCulturalNotesFilesData;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

public abstract class DefaultActivity extends FragmentActivity {

    /**
     * Filled lazily by getPrefs, which is the only method that reads it.
     */
    private SharedPreferences mPrefs;
    /**
     * Set by loadUser or setUser and returned as-is by getCurrentUser.
     */
    private User mUser;

    /**
     * Because these fields are static, one instance per process is shared by all screens. Each
     * field stays null if its constructor throws, and a later getter call tries again.
     */
    private static TalkFilesData mTalkFilesData;
    private static AudioCulturalNotesFilesData mAudioCulturalNotesFilesData;
    private static ImageCulturalNotesFilesData mImageCulturalNotesFilesData;
    private static VideoCulturalNotesFilesData mVideoCulturalNotesFilesData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to run before setContentView, so it sits here in the base
        // onCreate, which subclasses call first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A failed user load is only logged, so getCurrentUser then returns null.
        if (isUserInSystem()) {
            try {
                loadUser();
            } catch (Exception e) {
                Logger.e(e);
            }
        }

        // While a screen is open, the hardware volume keys adjust media playback volume rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (getApplicationContext().getPackageManager().hasSystemFeature(
                "org.chromium.arc.device_management")) {
            // Set screen orientation to landscape by default for ARC.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Set the Activity's requested orientation to portrait for phones
            if ( getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE && !getResources().getBoolean(R.bool.isTablet) ) {
                // This is reached only on a phone that is already in landscape. The isTablet
                // resource decides what counts as a tablet, so tablets keep free rotation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Compares the display's width and height in pixels. Equal sizes give ORIENTATION_SQUARE,
     * narrower than tall gives portrait, and anything else gives landscape; for example, 1080x1920
     * is portrait and 1920x1080 is landscape.
     */
    public  int getScreenOrientation(){
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if(getOrient.getWidth()==getOrient.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(getOrient.getWidth() < getOrient.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same rule as onCreate on each configuration change, but reads the new
        // configuration's orientation instead of measuring the display.
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                "org.chromium.arc.device_management")) {
            // Set screen orientation to landscape by default for ARC.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Set the Activity's requested orientation to portrait for phones
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE  && !getResources().getBoolean(R.bool.isTablet) ) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }
    /**
     * Requires a layout that contains tv_header_title, so it must be called after setContentView.
     * Without that view, findViewById returns null and setText throws.
     */
    protected void setHeaderTitle(String title) {
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tv_header_title);
        tvHeaderTitle.setText(title);
    }

    /**
     * Builds the shared talk data on first use, passing this activity. A failure is logged and
     * null is returned, so callers must handle null; the three getters below follow the same
     * pattern.
     */
    public TalkFilesData getTalkFilesData() {
        if (mTalkFilesData == null) {
            try {
                mTalkFilesData = new TalkFilesData(this);
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
        return mTalkFilesData;
    }

    public AudioCulturalNotesFilesData getAudioCulturalNotesFilesData() {
        if (mAudioCulturalNotesFilesData == null) {
            try {
                mAudioCulturalNotesFilesData = new AudioCulturalNotesFilesData(this);
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
        return mAudioCulturalNotesFilesData;
    }

    public ImageCulturalNotesFilesData getImageCulturalNotesFilesData() {
        if (mImageCulturalNotesFilesData == null) {
            try {
                mImageCulturalNotesFilesData = new ImageCulturalNotesFilesData(this);
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
        return mImageCulturalNotesFilesData;
    }

    public VideoCulturalNotesFilesData getVideoCulturalNotesFilesData() {
        if (mVideoCulturalNotesFilesData == null) {
            try {
                mVideoCulturalNotesFilesData = new VideoCulturalNotesFilesData(this);
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
        return mVideoCulturalNotesFilesData;
    }

    /**
     * True for the large and xlarge screen size classes. Unlike the orientation code, this checks
     * the configuration rather than the isTablet resource.
     */
    public boolean isTablet() {
        boolean xlargeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK
        ) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean largeScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK
        ) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return xlargeScreen || largeScreen;
    }

    /**
     * Creates, shows and returns a one-button dialog whose OK button runs the given listener.
     */
    public AlertDialog standardAlertDialog(String title, String message, OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.ok), listener);
        alertDialog.setMessage(message);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * This overload takes string resource ids, resolves both strings and delegates to the String
     * version.
     */
    public AlertDialog standardAlertDialog(int title, int message, OnClickListener listener) {
        return standardAlertDialog(getString(title), getString(message), listener);
    }

    /**
     * The OK button calls onBackPressed on the given activity, so dismissing the error backs out
     * of the screen that failed.
     */
    public AlertDialog standardErrorDialog(String message, final Activity activity) {
        return standardAlertDialog(getString(R.string.error_title), message, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.onBackPressed();
            }
        });
    }

    // Methods for working with the current user

    public SharedPreferences getPrefs() {
        // Uses the app-wide default preferences file, so every activity sees the same USER_ID and
        // flags.
        if (mPrefs == null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        }
        return mPrefs;
    }

    public void loadUser() throws Exception {

        // The columns are read by index below, so this order (id, email, first name, last name)
        // must match the getInt and getString positions.
        String[] projection = new String[]{
                "id",
                "email",
                "first_name",
                "last_name"
        };

        // Looks the user up by the stored id, which is passed as a selection argument; with no id
        // stored, the argument is -1.
        Cursor cursor = getContentResolver().query(
                UserColumns.CONTENT_URI,
                projection,
                "id = ? ",
                new String[]{String.valueOf(getPrefs().getInt(SharedConstants.Prefs.USER_ID, -1))},
                null
        );

        // An empty result closes the cursor and throws, leaving mUser unchanged.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        } else {
            cursor.close();
            throw new Exception("User not found via id = " + getPrefs().getInt(SharedConstants.Prefs.USER_ID, -1));
        }

        User user = new User();

        user.setId(cursor.getInt(0));
        user.setEmail(cursor.getString(1));
        user.setFirstName(cursor.getString(2));
        user.setLastName(cursor.getString(3));

        mUser = user;

        cursor.close();
    }

    /**
     * -1 is the default for a missing USER_ID, so any stored value other than -1 counts as a user
     * being in the system.
     */
    public boolean isUserInSystem() {
        return getPrefs().getInt(SharedConstants.Prefs.USER_ID, -1) != -1;
    }

    public User getCurrentUser() {
        return mUser;
    }

    /**
     * Stores the id with a synchronous commit, so isUserInSystem is true from here on, and caches
     * the object for getCurrentUser.
     */
    public void setUser(User user) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(SharedConstants.Prefs.USER_ID, user.getId());
        editor.commit();
        mUser = user;
    }

    /**
     * Removes the stored id, so isUserInSystem returns false afterwards and screens created later
     * skip loadUser.
     */
    public void userLogout() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(SharedConstants.Prefs.USER_ID);
        editor.commit();
    }

    /**
     * Writes the score as text on the header score button and makes the button visible.
     */
    public void setHeaderScore(int score) {
        Button btnHeader_score = (Button) findViewById(R.id.btn_header_score);
        btnHeader_score.setText(String.valueOf(score));
        btnHeader_score.setVisibility(View.VISIBLE);
    }

    public void setHeaderLeftButton(String value, View.OnClickListener onClickListener) {
        Button btnHeaderLeft = (Button) findViewById(R.id.btn_header_left);
        btnHeaderLeft.setOnClickListener(onClickListener);
        btnHeaderLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the label and click action of the header's right button and makes it visible. Calling
     * it again replaces the previous listener.
     */
    public void setHeaderRightButton(String value, View.OnClickListener onClickListener) {
        Button btnHeaderRight = (Button) findViewById(R.id.btn_header_right);
        btnHeaderRight.setText(value);
        btnHeaderRight.setOnClickListener(onClickListener);
        btnHeaderRight.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the header's left button and makes it act like the system back key for this activity.
     */
    protected void initBackButton() {
        setHeaderLeftButton(getString(R.string.header_go_back), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultActivity.this.onBackPressed();
            }
        });
    }
}

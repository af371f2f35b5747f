/*
 * Application object that publishes itself through a static instance field and lazily builds one
 * shared resource manager for word resources. Its other static fields are process-wide state that
 * screens read and write directly.
 */
package com.fensalia.selmemex;

import android.app.Application;

import com.fensalia.selmemex.utils.AbstractResManager;
import com.fensalia.selmemex.utils.AssetsResManager;
import com.fensalia.selmemex.utils.ExpansionResManager;

import java.io.IOException;

public class HoChunkApp extends Application {

    /**
     * Whether resources are read from the expansion file
     */
    public final static boolean expansionMode = AppConfig.EXPANSION_MODE;
    private static AbstractResManager resManager;
    public static boolean sVideoCulturalNotesPlayingState = true;
    public static int sVideoCulturalNotesPlayingPosition;


    public final static int mAccessCode = 1234;
    public final static int mPinCode = 5678;
    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";
    public static int mCurrentTouchImageView;

    public static HoChunkApp mInstance = null;

    public static int [] mWordShuffle = null;


    /**
     * Runs when the platform creates the application, before any activity starts, so getInstance
     * returns null only before that point; clearing resManager makes the first getResManager call
     * build a new manager.
     */
    public HoChunkApp() {
        super();
        mInstance = this;
        resManager = null;
    }

    public static HoChunkApp getInstance() {
        return mInstance;
    }

    /**
     * Get {@link AbstractResManager} for loading words resources.
     *
     * @return AbstractResManager implementation object.
     * @throws IOException if the resource manager cannot be created
     */
    public AbstractResManager getResManager() throws IOException {
        // Built on the first call and cached in a static field. With expansionMode true the
        // expansion-file manager for AppConfig.EXPANSION_VERSION is used, otherwise the assets
        // manager. If the constructor throws, the field stays null and a later call tries again.
        if (resManager == null) {
            if (expansionMode) {
                resManager = new ExpansionResManager(getApplicationContext(),AppConfig.EXPANSION_VERSION);
            } else {
                resManager = new AssetsResManager(getApplicationContext());
            }
        }
        return resManager;
    }

}

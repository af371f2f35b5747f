/*
 * Game screen that reads the difficulty from the "level" intent extra, picks the matching level
 * fragment and header title, and adds the fragment to the frag_content container. A missing or
 * unknown level shows an error dialog whose OK button backs out of the screen. Window focus
 * changes are passed on to the fragment.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.fragments.DefaultFragment;
import com.fensalia.selmemex.fragments.GameLevelEasyFragment;
import com.fensalia.selmemex.fragments.GameLevelHardFragment;
import com.fensalia.selmemex.fragments.GameLevelMediumFragment;

public class GameActivity extends DefaultActivity {

    private DefaultFragment mFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        super.initBackButton();

        FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();

        String levelHeader = null;

        LEVEL currLevel = null;

        try {
            // valueOf throws for a null extra or for any name other than EASY, MEDIUM or HARD. For
            // example, "easy" fails because the match is case-sensitive. The return then skips
            // fragment creation.
            currLevel = LEVEL.valueOf(getIntent().getStringExtra("level"));
        } catch (Exception ex) {
            standardErrorDialog("Sorry, error occurred when applying game level.", this);
            return;
        }

        mFrag = null;

        switch (currLevel) {
            case EASY:
                levelHeader = getString(R.string.game_level_easy_fullname);
                mFrag = new GameLevelEasyFragment();
                break;

            case MEDIUM:
                levelHeader = getString(R.string.game_level_medium_fullname);
                mFrag = new GameLevelMediumFragment();
                break;

            case HARD:
                levelHeader = getString(R.string.game_level_hard_fullname);
                mFrag = new GameLevelHardFragment();
                break;
        }

        super.setHeaderTitle(levelHeader);

        fTrans.add(R.id.frag_content, mFrag);
        fTrans.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // No fragment when the level could not be applied
        if (mFrag != null) {
            mFrag.onActivityWindowFocused(hasFocus);
        }
    }

    /**
     * Names are matched exactly against the "level" extra, so the extra must hold one of these
     * three names.
     */
    public enum LEVEL {
        EASY, MEDIUM, HARD
    }
}

/*
 * Games list screen: it inflates its layout, wires the shared back button and sets the header to
 * the game name string.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class GamesListActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_list);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.game_name));
    }
}

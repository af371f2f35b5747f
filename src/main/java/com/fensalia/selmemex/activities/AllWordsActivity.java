/*
 * Search screen for all words: it inflates its layout, wires the shared back button and titles the
 * header with the menu's search label.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class AllWordsActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_words);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.main_menu_search));
    }
}

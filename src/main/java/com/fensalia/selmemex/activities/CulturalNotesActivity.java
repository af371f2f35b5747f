/*
 * Cultural notes screen that inflates its layout, adds the back button from DefaultActivity and
 * sets the header to the notes title.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class CulturalNotesActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cultural_notes);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.culture_notes_name));
    }
}

/*
 * List screen for image cultural notes. It inflates its layout, wires the shared back button and
 * sets the images notes header title.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class ImagesCulturalNotesListActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_cultural_notes_list);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.images_culture_notes_name));
    }
}

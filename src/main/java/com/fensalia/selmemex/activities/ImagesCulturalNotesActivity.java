/*
 * Screen for image cultural notes that inflates its layout, adds the back button from
 * DefaultActivity and sets the images notes header title.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class ImagesCulturalNotesActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_cultural_notes);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.images_culture_notes_name));
    }

}

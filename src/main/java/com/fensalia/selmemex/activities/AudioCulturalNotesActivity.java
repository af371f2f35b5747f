/*
 * Screen for audio cultural notes that inflates its layout, adds the shared back button and sets
 * the header to the audio notes title.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class AudioCulturalNotesActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cultural_notes);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.audio_culture_notes_name));
    }
}

/*
 * List screen for audio cultural notes. It inflates its layout, wires the back button from
 * DefaultActivity and sets the audio notes header title.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class AudioCulturalNotesListActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cultural_notes_list);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.audio_culture_notes_name));
    }
}

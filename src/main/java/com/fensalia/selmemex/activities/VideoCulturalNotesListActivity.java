/*
 * Shows the list of cultural note videos: it inflates the list layout, turns on the header back
 * button and sets the video cultural notes title.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class VideoCulturalNotesListActivity extends DefaultActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_cultural_notes_list);
		initBackButton();
		setHeaderTitle(getString(R.string.video_culture_notes_name));
	}

}

/*
 * Shows the reading quiz screen: it inflates the layout, enables the back button, sets the header
 * title and then adds a new QuizzesReadingFragment into frag_content.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.fragments.QuizzesReadingFragment;

public class QuizzesReadingActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quizzes_reading);
		initBackButton();
		setHeaderTitle(getString(R.string.quizzes_reading_fullname));
		// The layout must already be set so the frag_content container exists when the transaction
		// is committed.
		FragmentTransaction transc = getSupportFragmentManager().beginTransaction();
		transc.add(R.id.frag_content, new QuizzesReadingFragment());
		transc.commit();
	}

}

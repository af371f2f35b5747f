/*
 * Shows the speaking quiz screen with the header back button and title, after switching the window
 * pixel format to RGB_565.
 */
package com.fensalia.selmemex.activities;

import android.graphics.PixelFormat;
import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class QuizzesSpeakingActivity extends DefaultActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The format is set before setContentView, so the window surface is created with 16-bit
		// color.
		getWindow().setFormat(PixelFormat.RGB_565);
		setContentView(R.layout.activity_quizzes_speaking);
		initBackButton();
		setHeaderTitle(getString(R.string.quizzes_speaking_fullname));

	}

}

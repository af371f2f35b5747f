/*
 * Quizzes screen: it inflates its layout, wires the shared back button and sets the header to the
 * quizzes category string.
 */
package com.fensalia.selmemex.activities;

import android.os.Bundle;

import com.selmemex.omahaandroid.R;

public class QuizzesActivity extends DefaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizzes);
        super.initBackButton();
        super.setHeaderTitle(getString(R.string.category_quizzes));
    }
}

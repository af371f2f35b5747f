package com.fensalia.selmemex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.utils.SharedConstants;

/**
 * Shows the splash for a moment, then opens the enter page until the access code is accepted,
 * else the main menu, and finishes.
 */
public class SplashActivity extends DefaultActivity {

    private static final long SPLASH_DELAY = 1500;

    private Handler mHandler;

    private final Runnable mOpenNext = new Runnable() {
        @Override
        public void run() {
            // Read from the same default preferences the enter page writes.
            boolean accepted = getPrefs().getBoolean(SharedConstants.Prefs.ACCESS_CODE_ACCEPTED, false);
            Class<?> next = accepted ? MainMenuActivity.class : AccessCodeProtectionActivity.class;
            startActivity(new Intent(SplashActivity.this, next));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(mOpenNext, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early opens nothing.
        mHandler.removeCallbacks(mOpenNext);
        super.onDestroy();
    }
}

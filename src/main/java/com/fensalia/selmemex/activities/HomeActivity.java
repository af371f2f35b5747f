package com.fensalia.selmemex.activities;

/**
 * Entry activity; all behaviour comes from {@link SplashActivity}.
 */

public class HomeActivity extends SplashActivity {
}

/*
 * Plays a YouTube video in a YouTubePlayerView below a header that this class fills with its own
 * title and back-button helpers. onCreate reads the video ID from the youtobe_video_id extra,
 * starts player initialization with this activity as listener and sizes the view. On success the
 * player is cued, but only on a fresh start, and then played. Fullscreen changes reported by the
 * player are stored and trigger a new layout pass through doLayout.
 */
package com.fensalia.selmemex.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnFullscreenListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.selmemex.omahaandroid.R;

public class YouTobeActivity extends YouTubeFailureRecoveryActivity implements OnFullscreenListener {

	private YouTubePlayerView playerView;
    private YouTubePlayer player;
    /**
     * Sensor portrait allows both portrait directions on Gingerbread and later; older versions get
     * fixed portrait.
     */
    private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    /**
     * Last fullscreen state reported by the player, read by doLayout.
     */
    private boolean fullscreen;
    private String mVideoID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoID = getIntent().getStringExtra("youtobe_video_id");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_youtobe_video_cultural_notes);
		initBackButton();
		setHeaderTitle(getString(R.string.video_culture_notes_name));
		
		
		playerView = (YouTubePlayerView) findViewById(R.id.youtobe_player_view_cultural_notes);
        // Initialization is asynchronous; on success the player arrives in
        // onInitializationSuccess.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        // Runs before any fullscreen callback, so fullscreen is still false and only the
        // orientation decides the height.
        doLayout();
	}

	/**
	 * Hands the player view to the superclass as the provider it asks for.
	 */
	@Override
    protected Provider getYouTubePlayerProvider() {
        return playerView;
     
    }
	
	/**
	 * Looks up tv_header_title in the current layout, so it works only after setContentView.
	 */
	protected void setHeaderTitle(String title) {
		TextView titleTextView = (TextView) findViewById(R.id.tv_header_title);
		titleTextView.setText(title);
	}

	/**
	 * Wires the header's left button to this activity's onBackPressed.
	 */
	protected void initBackButton() {
		setHeaderLeftButton(getString(R.string.header_go_back), new OnClickListener() {
			@Override
			public void onClick(View v) {
				YouTobeActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * Attaches the handler to btn_header_left and makes that button visible.
	 */
	public void setHeaderLeftButton(String text, OnClickListener clickHandler) {
		Button goBackBtn = (Button) findViewById(R.id.btn_header_left);
		goBackBtn.setOnClickListener(clickHandler);
		goBackBtn.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
        player.setOnFullscreenListener(this);
        if (!wasRestored) {
            player.cueVideo(mVideoID);
        }
        this.player.play();
    }

	
	
    @Override
    public void onFullscreen(boolean isFullscreen) {
        // Stores the new state and then resizes the view to match it.
        fullscreen = isFullscreen;
        doLayout();
    }
    
    // Player fills the screen in fullscreen and landscape, otherwise wraps its height.
    private void doLayout() {
        // The cast requires the player view's parent to be a LinearLayout; the params object is
        // edited in place.
        LinearLayout.LayoutParams playerParams =
                (LinearLayout.LayoutParams) playerView.getLayoutParams();
        if (fullscreen) {
            playerParams.width = LayoutParams.FILL_PARENT;
            playerParams.height = LayoutParams.FILL_PARENT;
        } else {
            if (getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_LANDSCAPE) {
                        playerParams.width = LayoutParams.FILL_PARENT;
                        playerParams.height = LayoutParams.FILL_PARENT;
            } else {
                playerParams.width = LayoutParams.FILL_PARENT;
                playerParams.height = LayoutParams.WRAP_CONTENT;
            }
        }
    }
}

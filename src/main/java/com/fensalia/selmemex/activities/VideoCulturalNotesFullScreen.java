/*
 * Plays one cultural-note video full screen in a VideoView and serves as the player control for
 * its MediaController. onCreate reads the list index from the intent and parses that entry; only
 * when its video ID is empty does it get a local path from the resource manager and pass it to
 * setupVideoView. Position and playing state live in static HoChunkApp fields: onSaveInstanceState
 * stores the position, onPause stores the playing flag, and onPrepared reads both back to seek and
 * maybe resume. Tapping the anchor layout shows the controls, and completion or back closes the
 * screen.
 */
package com.fensalia.selmemex.activities;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.data.VideoCulturalNotes;
import com.fensalia.selmemex.fragments.VideoCulturalNotesFragment;
import com.fensalia.selmemex.utils.Logger;

import java.io.IOException;

public class VideoCulturalNotesFullScreen extends DefaultActivity implements OnClickListener,
		OnPreparedListener, MediaPlayerControl {

	/**
	 * Index of the video entry taken from the intent extra; -1 when the extra is missing.
	 */
	private int mPosition;
	private VideoView mVideoView;
	/**
	 * Last known playback position in milliseconds; it is seeded from HoChunkApp in onCreate and
	 * used by onPrepared as the seek target.
	 */
	private int mVideoCurrentPossition;
	private VideoCulturalNotes mVideoCulturalNotes;
	private Handler mHandler = new Handler();
	private MediaController mMediaController;
	private final float mAspectRatio = 140 / 165f;
	/**
	 * How long, in milliseconds, the controller stays visible after each show call.
	 */
	private final int MEDIA_CONTROLLER_TIMEOUT = 2000;
	private RelativeLayout mAnchorRelativeLayout;
    private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_full_screen);
		mAnchorRelativeLayout = (RelativeLayout) findViewById(R.id.rl_anchor);
		mAnchorRelativeLayout.setOnClickListener(this);
		initBackButton();
		mPosition = getIntent().getIntExtra(VideoCulturalNotesFragment.VIDEO_NOTES_POSITION,-1);

        // The static field outlives this activity instance, so a recreated screen picks up the
        // position saved in onSaveInstanceState.
        mVideoCurrentPossition = HoChunkApp.sVideoCulturalNotesPlayingPosition;
		
		try {
			mVideoCulturalNotes = VideoCulturalNotes.parse(getVideoCulturalNotesFilesData()
					.getVideo().item(mPosition));
		    // An empty video ID selects the local-file path; for any other ID no video view is set
		    // up here.
		    if (mVideoCulturalNotes.getVideoID().equals("")) {
                try {
                mPath = HoChunkApp.getInstance().getResManager().getCulturalNoteVideoPath(mVideoCulturalNotes.getVideo());
                setupVideoView(mPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    standardErrorDialog("Failed prepare video.", this);
                }

            }
			
		} catch (Exception e) {
			// Any failure while parsing the entry, including a bad index, ends here with a generic
			// dialog and a log entry.
			standardErrorDialog("Sorry, error occurred when loading data", this);
			Logger.e(e);
		}

		
	}

	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is saved before pausing, because after pause() isPlaying() would report false
		// and onPrepared would not restart playback.
		HoChunkApp.sVideoCulturalNotesPlayingState = isPlaying();
		if (isPlaying()) {
			pause();
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	/**
	 * Binds the VideoView to the path, then registers this activity as the prepared listener and
	 * adds a completion listener that closes the screen. Because onCreate runs on the UI thread,
	 * the runOnUiThread block runs at once.
	 */
	private void setupVideoView(final String videoPath) {
		mVideoView = (VideoView) findViewById(R.id.vv_full_screen);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		mMediaController = new MediaController(this);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Uri uri = Uri.parse(videoPath);
					mVideoView.setVideoURI(uri);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		try {
			mVideoView.setOnPreparedListener(this);
			mVideoView.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					backToParentActivity();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stores the position where onPrepared of a recreated activity will read it back as its
		// seek target.
		HoChunkApp.sVideoCulturalNotesPlayingPosition = getCurrentPosition();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void start() {
		mVideoView.start();
	}

	@Override
	public void pause() {
		mVideoView.pause();
	}

	@Override
	public int getDuration() {
		return mVideoView.getDuration();
	}

	/**
	 * Refreshes the cached position from the view; if the view throws, for example when it was
	 * never created, the last saved static position is used instead.
	 */
	@Override
	public int getCurrentPosition() {
		
		try {
			mVideoCurrentPossition = mVideoView.getCurrentPosition();
		} catch (Exception e) {
			mVideoCurrentPossition = HoChunkApp.sVideoCulturalNotesPlayingPosition;
		}
		
		return mVideoCurrentPossition;
	}

	@Override
	public void seekTo(int pos) {
		
		mVideoView.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		// Reports false when no view was set up, so onPause still works after onCreate skipped
		// setupVideoView.
		return mVideoView != null && mVideoView.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// No buffering progress is reported, so the controller always sees 0.
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// A tap on the anchor layout shows the controls for MEDIA_CONTROLLER_TIMEOUT milliseconds.
		mMediaController.show(MEDIA_CONTROLLER_TIMEOUT);
	}

	@Override
	public void onBackPressed() {
		backToParentActivity();
	}

	public void backToParentActivity() {
		finish();
	}

	/**
	 * Wires the controller to the view once it can play. The resume step is posted to the handler,
	 * so it runs after this callback returns.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		mMediaController.setMediaPlayer(mVideoView);
		mMediaController.setAnchorView(mVideoView);
		mMediaController.setFocusable(true);
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Playback restarts only if it was playing at the last pause; seekTo then moves to
				// the remembered position in either case.
				if(HoChunkApp.sVideoCulturalNotesPlayingState ==true) {
					start();
				}
				seekTo(mVideoCurrentPossition);
				mMediaController.setEnabled(true);
				mMediaController.show(MEDIA_CONTROLLER_TIMEOUT);

			}
		});
	}
}

/*
 * A view that builds play/pause, seek and full-screen controls inside itself and forwards what the
 * user does to a MediaPlayerControl. setAnchorView must run first, because it inflates the
 * controls and wires their listeners. setMediaPlayer then attaches the player. show makes the view
 * visible and starts mShowProgress, which calls setProgress about once a second to move the seek
 * bar and the two time labels. show can also schedule mFadeOut to hide the view. All of this runs
 * on one Handler. The seek bar counts in thousandths of the duration. While the user drags it,
 * mDragging stops the refresh so the thumb stays under the finger.
 */
package com.fensalia.selmemex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;

import java.util.Locale;

/**
 * Media controls placed in a layout: play/pause, a seek bar with elapsed and total time, and a
 * full-screen button. The controls are built by setAnchorView and drive a MediaPlayerControl.
 */
public class MyMediaController extends FrameLayout {

    /**
     * What the controller asks of the player. The can* answers only decide which controls
     * setEnabled enables. The buffer percentage is multiplied by 10 to fit the seek bar's 0–1000
     * scale.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Null until setMediaPlayer runs. The update methods and setProgress check for null, but the
     * click handlers call the player directly, so a player must be set before the user can press a
     * button.
     */
    private MediaPlayerControl mPlayer;
    private Button mPauseButton;
    private Button mFullscreenButton;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    /**
     * Tracks whether the controls are shown; mShowProgress stops rescheduling itself once this is
     * false.
     */
    private boolean mShowing;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, setProgress leaves
     * the bar alone and returns 0.
     */
    private boolean mDragging;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Every
     * runnable here is posted to it, so the fields are only touched on that thread.
     */
    private Handler mHandler = new Handler();

    public MyMediaController(Context context) {
        super(context);
    }

    public MyMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The controller already sits in the anchor's layout, so this only builds the controls. They
     * stay hidden until show.
     */
    public void setAnchorView(View view) {
        // Clearing first means a second call replaces the controls instead of stacking another
        // copy.
        removeAllViews();
        // With attachToRoot true, inflate returns the root it was given, so root is this
        // controller and each lookup below searches its new children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.media_controller, this, true);
        mPauseButton = (Button) root.findViewById(R.id.media_pause);
        mFullscreenButton = (Button) root.findViewById(R.id.media_fullscreen);
        mProgress = (SeekBar) root.findViewById(R.id.media_progress);
        mEndTime = (TextView) root.findViewById(R.id.media_time_end);
        mCurrentTime = (TextView) root.findViewById(R.id.media_time_current);
        // A scale of 1000 steps: setProgress maps position to steps and onProgressChanged maps
        // steps back to milliseconds.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // show(0) cancels any pending fade-out and restarts the refresh, which also
                // relabels the button for the new state.
                show(0);
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.toggleFullScreen();
                // Relabels the button right away from the player's new full-screen state.
                updateFullScreen();
            }
        });
        // Resets the flag so the next show call makes the view visible again.
        mShowing = false;
        setVisibility(INVISIBLE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        // Both updates return early if setAnchorView has not built the buttons yet, so this may be
        // called in either order.
        mPlayer = player;
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * Shows the controls and keeps the progress current; a timeout of 0 keeps them shown,
     * otherwise they hide after that many milliseconds.
     */
    public void show(int timeout) {
        if (!mShowing) {
            mShowing = true;
            setVisibility(VISIBLE);
        }
        updatePausePlay();
        updateFullScreen();
        // Removing before posting keeps a single refresh loop however often show is called.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        // Each call restarts the timer. For example, show(3000) followed a second later by show(0)
        // leaves the controls shown with no fade-out.
        mHandler.removeCallbacks(mFadeOut);
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    /**
     * Stops the refresh loop so nothing updates while hidden; the next show posts it again.
     */
    private void hide() {
        mShowing = false;
        mHandler.removeCallbacks(mShowProgress);
        setVisibility(INVISIBLE);
    }

    public void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        mPauseButton.setText(mPlayer.isPlaying() ? R.string.media_pause : R.string.media_play);
    }

    private void updateFullScreen() {
        if (mFullscreenButton == null || mPlayer == null) {
            return;
        }
        mFullscreenButton.setText(mPlayer.isFullScreen() ? R.string.media_exit_full_screen : R.string.media_full_screen);
    }

    public void setVisibleFullscreenButton() {
        // Needs setAnchorView to have run, or the button is null.
        mFullscreenButton.setVisibility(VISIBLE);
    }

    public void setInvisibleFullscreenButton() {
        // GONE also removes the button from layout, so the other controls can take its space.
        mFullscreenButton.setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The three controls are assigned together in setAnchorView, so checking one stands for
        // all.
        if (mPauseButton != null) {
            // Each control is disabled where the player reports it cannot act. With no player,
            // only the enabled argument counts.
            mPauseButton.setEnabled(enabled && (mPlayer == null || mPlayer.canPause()));
            mFullscreenButton.setEnabled(enabled);
            mProgress.setEnabled(enabled && (mPlayer == null || mPlayer.canSeekBackward() || mPlayer.canSeekForward()));
        }
        super.setEnabled(enabled);
    }

    /**
     * Moves the seek bar and the two times to the player's position; returns that position.
     */
    private int setProgress() {
        // Returns 0 without touching the views while there is no player or the user is dragging.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // An unknown or zero duration leaves the bar where it is, which also avoids dividing by
        // zero; the time labels still update.
        if (duration > 0) {
            // The long product avoids int overflow on long media. Example: 90,000 ms of 360,000 ms
            // gives 1000 × 90,000 / 360,000 = 250.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    /**
     * Drops the leftover milliseconds and shows hours only when there is at least one. Example:
     * 3,725,000 ms is 3725 s, giving "1:02:05"; 65,000 ms gives "1:05". Locale.US keeps the digits
     * the same on every device locale.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Posted only by show with a nonzero timeout.
     */
    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes the progress about once a second while shown and playing; once playback stops,
     * the button offers Play again.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                // Waits until the next whole second of position, so the seconds label ticks on
                // time. For example, at pos 2,300 the next run comes 700 ms later.
                mHandler.postDelayed(mShowProgress, 1000 - (pos % 1000));
            } else {
                // The loop ends here without reposting; only show or onStopTrackingTouch starts it
                // again.
                updatePausePlay();
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            // Pauses the refresh so it cannot move the thumb during the drag.
            mHandler.removeCallbacks(mShowProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Changes made by setProgress arrive with fromUser false and are ignored, so
            // refreshing never causes a seek.
            if (!fromUser || mPlayer == null) {
                return;
            }
            // The inverse of setProgress. Example: step 250 of a 360,000 ms duration seeks to
            // 90,000 ms. The player seeks on every move, not only on release.
            int newPosition = (int) ((long) mPlayer.getDuration() * progress / 1000L);
            mPlayer.seekTo(newPosition);
            mCurrentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            // The flag is cleared first; otherwise setProgress would return early and leave the
            // bar stale.
            setProgress();
            updatePausePlay();
            // Restarts the loop stopped in onStartTrackingTouch. It stops again at once if the
            // controls are hidden or not playing.
            mHandler.post(mShowProgress);
        }
    };
}

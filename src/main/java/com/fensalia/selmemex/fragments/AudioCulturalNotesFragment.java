/*
 * Plays one audio cultural note, picked by the position in the launching intent, and shows its
 * picture, name and HTML text alongside a MyMediaController. onViewCreated loads the note from the
 * hosting activity's data and creates the player. Once the player is prepared, onPrepared binds
 * the controller and starts playback through the handler. The fragment is the controller's
 * MediaPlayerControl and forwards each call to the one MediaPlayer it holds. isPausing ties the
 * lifecycle together: it is set on a load failure or a pause, and while it is set onResume keeps
 * the current player instead of building a new one.
 */
package com.fensalia.selmemex.fragments;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.AudioCulturalNotes;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.view.MyMediaController;

import java.io.IOException;

public class AudioCulturalNotesFragment extends DefaultFragment implements MediaPlayer.OnPreparedListener, MyMediaController.MediaPlayerControl {
    private ImageView mIvAudioCulturalNotes;
    private TextView mTvLabelAudioCulturalNotes;
    private MediaPlayer mMediaPlayer;

    private MyMediaController mMediaController;
    private LinearLayout mAnchorLinearLayout;
    private LinearLayout mLinearLayoutForMediaController;
    private AudioCulturalNotes mAudioCulturalNotes;
    /**
     * Created with the fragment, so runnables posted from onPrepared run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private int mI = 1;
    private int mPosition;
    /**
     * Set on load failure or by pause(), cleared by start(); onResume rebuilds the player only
     * while it is false.
     */
    private boolean isPausing;
    /**
     * Root of the inflated layout; onViewCreated looks views up from it.
     */
    private View mAnchorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAnchorView = inflater.inflate(R.layout.fragment_audio_cultural_notes
                , container, false);
        mAnchorLinearLayout = (LinearLayout)mAnchorView.findViewById(R.id.ll_for_media_controller);
        isPausing = false;
        return mAnchorView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIvAudioCulturalNotes = (ImageView)mAnchorView.findViewById(R.id.iv_audio_cultural_notes);
        mTvLabelAudioCulturalNotes = (TextView)mAnchorView.findViewById(R.id.tv_label_audio_cultural_notes);
        mLinearLayoutForMediaController = (LinearLayout)mAnchorView.findViewById(R.id.ll_for_media_controller);

        mMediaController = (MyMediaController)getView().findViewById(R.id.media_controller);
        mMediaController.setAnchorView(mAnchorLinearLayout);
        try {
            // -1 when the extra is missing; any failure in this block is logged, shows the error
            // dialog and returns before a player is created.
            mPosition = getActivity().getIntent().getIntExtra("audio_notes_pos", -1);
            mAudioCulturalNotes = AudioCulturalNotes.parse(((DefaultActivity) getActivity()).getAudioCulturalNotesFilesData()
                    .getAudio().item(mPosition));
            Rect rect = mAudioCulturalNotes.getPictureRect(getActivity());
            // Width keeps the picture's aspect ratio at the fixed height and is computed left to
            // right in ints; a 200 px height with a 400×300 picture gives 200*400/300 = 266 px.
            mIvAudioCulturalNotes.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) getResources().getDimension(R.dimen.height_iv_audio_cultural_notes) * rect.width() / rect.height(),
                    (int) getResources().getDimension(R.dimen.height_iv_audio_cultural_notes)));
            int height = getActivity().getResources().getDimensionPixelSize(R.dimen.height_iv_audio_cultural_notes);
            Bitmap bitmap = mAudioCulturalNotes.getPicture(getActivity(), height);
            mIvAudioCulturalNotes.setImageBitmap(bitmap);
        }catch (Exception e) {
            Logger.e(e);
            // Marks the fragment as paused so onResume won't build a player for a note that failed
            // to load.
            isPausing = true;
            ((DefaultActivity)getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
            return;
        }

        // Reached only after a successful load, because setMediaPlayer reads mAudioCulturalNotes.
        setMediaPlayer();
        mTvLabelAudioCulturalNotes.setText(mAudioCulturalNotes.getName());


        WebView webView = (WebView)mAnchorView.findViewById(R.id.wv_words_audio_cultural_notes);
        String text = mAudioCulturalNotes.getWords();
        // The note's words are HTML and are rendered with no base URL.
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setMediaPlayer() {
        // Releases any earlier player so each call leaves exactly one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        try {
            AssetFileDescriptor sound = mAudioCulturalNotes.getSound(getActivity());
            try {
                // The asset descriptor is closed in finally once the player has its source;
                // prepareAsync returns at once and onPrepared takes over.
                mMediaPlayer.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
            } finally {
                sound.close();
            }
            mMediaPlayer.prepareAsync();
        } catch (IOException ex) {
            Log.e("AudioCulturalNotesFragment ", "Could not open file cultural_notes/sounds/" +
                    mAudioCulturalNotes.getSound() + " for playback.", ex);
        }catch (Exception e) {
            e.printStackTrace();
            ((DefaultActivity)getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onViewCreated, so the player built there is replaced. After a
        // pause isPausing is true and the paused player is kept; if playback had ended or never
        // started, a new player starts from the beginning.
        if (!isPausing) {
            setMediaPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause() sets isPausing, so onResume doesn't restart playback that was interrupted here.
        if (isPlaying()) {
            pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * True when the smaller screen side in dp exceeds the 7-inch HD width threshold and the raw
     * pixel height exceeds its height threshold.
     */
    public boolean check7inchWithHD() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        float widthDp = width / metrics.density;
        float heightDp = height / metrics.density;
        float smallestDp = Math.min(widthDp, heightDp);

        if (smallestDp > DeviceChecker.tablet7inchHDSmallestWidth && height > DeviceChecker.tablet7inchHDSmallestHeight) {
            return true;
        } else {
            return false;
        }
    }

    //Implementation of Interface MyMediaController.MediaPlayerControl

    @Override
    public void start() {
        mMediaPlayer.start();
        isPausing = false;
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
        // Keeps the controller's play/pause button in step, including for pauses that come from
        // onPause.
        mMediaController.updatePausePlay();
        isPausing = true;
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        // The null check covers onPause after a load failure, when no player was created.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering is reported; the data comes from a local asset descriptor.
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
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {}

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The controller is bound only once the player is prepared, so its calls to getDuration
        // and seekTo reach a ready player.
        mMediaController.setMediaPlayer(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                start();
                mMediaController.setEnabled(true);
                mMediaController.setInvisibleFullscreenButton();
                mMediaController.show(0);
            }
        });
    }

}

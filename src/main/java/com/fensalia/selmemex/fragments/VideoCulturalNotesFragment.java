/*
 * Shows one cultural-notes entry, chosen by a position passed in the host activity's intent,
 * either by playing a local video inline or by handing the entry off to another activity.
 * onViewCreated parses the entry. When its video ID is empty, a background ExtractFileTask
 * resolves a file path through the app's resource manager, and on success setupVideoView binds
 * that path to the VideoView. The VideoView's onPrepared callback then starts playback from a
 * position stored in a static field of HoChunkApp. The fragment itself serves as the media
 * controller's player, and its start, pause, seek and position queries fall back to defaults until
 * onPrepared sets mIsPlayerInitialized. Tapping the video area or the fullscreen button saves the
 * current position to HoChunkApp and replaces this activity with the fullscreen one.
 */
package com.fensalia.selmemex.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.VideoCulturalNotesFullScreen;
import com.fensalia.selmemex.activities.YouTobeActivity;
import com.fensalia.selmemex.data.VideoCulturalNotes;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.view.MyMediaController;

import java.io.IOException;

public class VideoCulturalNotesFragment extends DefaultFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, MyMediaController.MediaPlayerControl{

	/**
	 * Intent extra key for the list index of the entry; the list fragment and
	 * startFullScreenActivity write it, and onViewCreated reads it.
	 */
	public static String VIDEO_NOTES_POSITION = "video_notes_pos";

	private VideoCulturalNotes mVideoCulturalNotes;

	private TextView mTvLabelVideoCulturalNotes;
	private VideoView mVideoView;
	private MyMediaController mMediaController;
	private LinearLayout mAnchorLinearLayout;
	private LinearLayout mLinearLayoutForMediaController;
	private LinearLayout mVideoViewLinearLayout;
	
	private int mPosition;

	/**
	 * Set only inside the runnable posted by onPrepared, so until then the player methods return
	 * defaults instead of touching an unprepared VideoView.
	 */
	private boolean mIsPlayerInitialized;
	/**
	 * Multiplier for the delays in onPrepared's polling loop; it is never reset, so once it
	 * reaches 50 a later onPrepared posts just one more check.
	 */
	private int mAuxiliaryIndex = 1;
	private boolean mLinearLayoutForMediaControllerSizeIsSet;

	/**
	 * Resume offset in milliseconds, copied from HoChunkApp in onViewCreated and returned by
	 * getCurrentPosition before preparation.
	 */
	private int mVideoCurrentPosition;

	private Handler mHandler = new Handler();


	private View mAnchorView;
	/**
	 * Written by ExtractFileTask on its background thread and read in onPostExecute on the UI
	 * thread.
	 */
	private String mPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mAnchorView = inflater.inflate(R.layout.fragment_video_cultural_notes, container, false);
		mAnchorLinearLayout = (LinearLayout) mAnchorView.findViewById(R.id.ll_for_media_controller);
		mVideoViewLinearLayout = (LinearLayout) mAnchorView.findViewById(R.id.ll_media_controller_video_cultural_notes); 
		mVideoViewLinearLayout.setOnClickListener(this);
		mIsPlayerInitialized = false;

		return mAnchorView;
	}


	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Falls back to -1 when the extra is absent.
		mPosition = getActivity().getIntent().getIntExtra(VIDEO_NOTES_POSITION, -1);
		mVideoCurrentPosition = HoChunkApp.sVideoCulturalNotesPlayingPosition;
		
		mLinearLayoutForMediaController = (LinearLayout) mAnchorView.findViewById(R.id.ll_for_media_controller);
		try {
			mVideoCulturalNotes = VideoCulturalNotes.parse(((DefaultActivity) getActivity()).getVideoCulturalNotesFilesData().getVideo().item(mPosition));
			// An empty video ID means a bundled video to play here; any other ID is treated as a
			// URI to hand off.
			if (mVideoCulturalNotes.getVideoID().equals("")) {
				mMediaController = (MyMediaController) getView().findViewById(R.id.media_controller);
				mMediaController.setAnchorView(mAnchorLinearLayout);
				mMediaController.setVisibleFullscreenButton();
				// The path lookup runs off the UI thread, and setupVideoView is reached only if it
				// succeeds.
				new ExtractFileTask().execute();
				setupViews();
			} else {
				// IDs without "youtube" go to whichever app handles ACTION_VIEW for that URI, and
				// the others go to YouTobeActivity; in both cases this activity is finished after
				// the handoff.
				if(!mVideoCulturalNotes.getVideoID().contains("youtube")){
					String videoUrl = mVideoCulturalNotes.getVideoID();
					Intent i = new Intent(Intent.ACTION_VIEW);
			        i.setData(Uri.parse(videoUrl));
			        startActivity(i);
			        getActivity().finish();
				} else {
					Intent intent = new Intent(getActivity(), YouTobeActivity.class);
					intent.putExtra("youtobe_video_id", mVideoCulturalNotes.getVideoID());
					startActivity(intent);
					getActivity().finish();
				}
			}
		} catch (Exception e) {
			// Any failure here, including a cast or parse error, is logged and reported with a
			// generic dialog.
			Logger.e(e);
			((DefaultActivity) getActivity()).standardErrorDialog("Sorry, error occurred when loading data", getActivity());
		} 
	}

	private void setupViews() {
		mTvLabelVideoCulturalNotes = (TextView) mAnchorView.findViewById(R.id.tv_label_video_cultural_notes);
		mTvLabelVideoCulturalNotes.setText(mVideoCulturalNotes.getName());
		WebView wvWords = (WebView) mAnchorView.findViewById(R.id.wv_words_video_cultural_notes);
		// The entry's words are rendered as HTML in UTF-8 with no base URL.
		wvWords.loadDataWithBaseURL(null, mVideoCulturalNotes.getWords(),
				"text/html", "utf-8", null);
	}

	/**
	 * Called from onPostExecute, which is already on the UI thread, so the runOnUiThread runnable
	 * runs immediately, before the listeners below are attached.
	 */
	private void setupVideoView(final String path){
		mVideoView = (VideoView) mAnchorView.findViewById(R.id.vv_video_cultural_notes);
		((DefaultActivity) getActivity()).runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Uri uri;
				try {
					uri = Uri.parse(path);
					mVideoView.setVideoURI(uri);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
			
		});
		 
		try {
			mVideoView.setOnPreparedListener(this);
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// On completion the video seeks back to the start.
					mVideoView.seekTo(0);
					// Refreshes the controller's play/pause icon after the rewind.
					mMediaController.updatePausePlay();
				}
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Passes state to the fullscreen activity through HoChunkApp static fields; the playing flag
	 * is always stored as false.
	 */
	private void setStaticValues(int videoCurrentPosition) {
		HoChunkApp.sVideoCulturalNotesPlayingPosition = videoCurrentPosition;
		HoChunkApp.sVideoCulturalNotesPlayingState = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// isPlaying is false before preparation, so an unprepared view is never paused.
		if (isPlaying()) {
			pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		startFullScreenActivity();
	}
	
	public void startFullScreenActivity(){
	  	Intent intent = new Intent(getActivity(), VideoCulturalNotesFullScreen.class);
		intent.putExtra(VIDEO_NOTES_POSITION, mPosition);
		// Stores the position before finish(); for example, after 42000 ms of playback 42000 is
		// stored, and before preparation the saved resume offset is passed through unchanged.
		setStaticValues(getCurrentPosition());
    	startActivity(intent);
    	getActivity().finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The controller starts driving this fragment only once the video is prepared.
		mMediaController.setMediaPlayer(this);
		// Starts playback, seeks to the saved offset, fades the video area in on API levels above
		// Honeycomb (where alpha animation exists) and shows the controller.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mIsPlayerInitialized = true;
				mVideoView.start();
				mVideoView.seekTo(mVideoCurrentPosition);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
					mVideoViewLinearLayout.setAlpha(0);
				}
				mVideoViewLinearLayout.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
					mVideoViewLinearLayout.animate().alpha(1.0f).setDuration(800);
				}
				mMediaController.setEnabled(true);
				mMediaController.show(0);
			}
		});
		mLinearLayoutForMediaControllerSizeIsSet = false;
		// Schedule delayed checks for when the media controller has been laid out
		do {
			// The flag changes only inside these posted runnables, which run on this thread's
			// looper after onPrepared returns, so the loop never stops early: starting at index 1
			// it posts 49 checks at 5, 10, … 245 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mMediaController.getHeight() > 0
							&& !mLinearLayoutForMediaControllerSizeIsSet) {
						mLinearLayoutForMediaControllerSizeIsSet = true;
					}

				}
			}, 5 * mAuxiliaryIndex);
			mAuxiliaryIndex++;
		} while (!mLinearLayoutForMediaControllerSizeIsSet
				&& mAuxiliaryIndex < 50);
	}

	@Override
	public void start() {
		if (mIsPlayerInitialized) {
			mVideoView.start();
		}
	}

	@Override
	public void pause() {
		if (mIsPlayerInitialized) {
			mVideoView.pause();
			mMediaController.updatePausePlay();
		}
	}

	@Override
	public int getDuration() {
		if (mIsPlayerInitialized) {
			return mVideoView.getDuration();
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (mIsPlayerInitialized) {
			return mVideoView.getCurrentPosition();
		} else {
			// Before preparation this reports the saved resume offset, so startFullScreenActivity
			// still forwards the right position.
			return mVideoCurrentPosition;
		}
	}

	@Override
	public void seekTo(int pos) {
		if (mIsPlayerInitialized) {
			mVideoView.seekTo(pos);
		}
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
	public boolean isPlaying() {
		if (mIsPlayerInitialized) {
			return mVideoView.isPlaying();
		}
		return false;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}
	
	/**
	 * Inner class, so it can write mPath and call setupVideoView on the fragment.
	 */
	class ExtractFileTask extends AsyncTask<Void, Void, Boolean>{

		ProgressDialog mDialog;
		Exception e;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(getActivity().getString(R.string.progress_prepare_video));
			mDialog.show();
			// Not cancelable, so the dialog stays up until onPostExecute closes it.
			mDialog.setCancelable(false);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// result is false only when the path lookup threw IOException, which is kept in the
			// field e.
			if (!result) {
				((DefaultActivity) getActivity()).standardErrorDialog("Failed prepare video.", getActivity());
			} else {
				setupVideoView(mPath);
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mPath = HoChunkApp.getInstance().getResManager().getCulturalNoteVideoPath(mVideoCulturalNotes.getVideo());
			} catch (IOException e) {
				this.e = e;
				return false;
			}
			return true;
		}
		
	}

	/**
	 * The controller's fullscreen button takes the same route as tapping the video area.
	 */
	@Override
	public void toggleFullScreen() {
		startFullScreenActivity();
	}

	@Override
	public boolean isFullScreen() {
		// Always false, since this fragment is the inline player.
		return false;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}
}

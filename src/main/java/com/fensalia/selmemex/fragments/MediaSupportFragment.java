/*
 * Abstract base that gives fragment subclasses one MediaPlayer and a timed voice recorder that
 * writes to a fixed 3GP file on external storage. Subclasses call initMediaPlayer and
 * initVoiceRecorder before use, since onPause and the handler-driven methods depend on both.
 * recordVoice posts a start message: the handler shows a progress dialog, starts MediaRecorder,
 * and launches a ticker thread that posts progress 0 to 100 every 100 ms. A stop message stops the
 * take and plays it back, while reaching 100 stops it without playback. Between onStart and onStop
 * a broadcast receiver resets the player on ACTION_MEDIA_RESET, and onDestroy releases the player,
 * ticker and recorder.
 */
package com.fensalia.selmemex.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.SharedConstants;

import java.io.File;

/**
 * Through this class, fragments can have a MediaPlayer and a MediaRecorder
 */
public abstract class MediaSupportFragment extends DefaultFragment {

    /**
     * Created in initVoiceRecorder and bound to the looper of the calling thread, so progress
     * posted by the ticker thread is handled there. recordVoice and stopRecordVoice need it to
     * exist first.
     */
    protected Handler mHandlerVoiceRecorder;

    protected ProgressDialog mProgressDialog;


    protected MediaPlayer mPlayer;
    protected MediaRecorder mVoiceRecorder;

    public static final int STATUS_VOICE_RECORD_PROGRESS = 0;
    public static final int STATUS_VOICE_RECORD_START = 1;
    public static final int STATUS_VOICE_RECORD_STOP = 2;

    /**
     * Fixed path under the external storage root. Each take overwrites it, and initMediaPlayer
     * deletes it.
     */
    protected String mAudioOutputPath = Environment.getExternalStorageDirectory() + "/record.3gp";

    /**
     * Ticker for the current take, replaced on each start message.
     */
    private VoiceRecorderProgressInformer mVoiceRecorderProgressInformer;


    protected void initMediaPlayer(){
        // Deleting any earlier take means playVoice shows the not-found toast until a new one is
        // recorded.
        deleteRecord();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting after each playback returns the player to idle, so the next
                // setDataSource is accepted.
                mPlayer.reset();
            }
        });
    }

    protected void deleteRecord(){
        File file = new File(mAudioOutputPath);
        file.delete();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SharedConstants.ACTION_MEDIA_RESET);
        // Registered here and unregistered in onStop, which keeps the pair balanced over the
        // visible lifetime.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing player is paused and reset; a prepared but idle one is left as it is.
        if(mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.reset();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v("receive intent " + intent.getAction());
            if(intent.getAction().equals(SharedConstants.ACTION_MEDIA_RESET)) mPlayer.reset();
        }
    };



    protected void initVoiceRecorder(){
        mHandlerVoiceRecorder = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case STATUS_VOICE_RECORD_PROGRESS:
                        Logger.v("progress "+msg.arg1);
                        updateProgress(msg.arg1);
                        // At 100 the take ends on its own: the dialog closes and recording stops,
                        // but unlike the stop message, the take is not played back.
                        if(msg.arg1 >= 100) {
                            try {
                                hideProgress();
                                stopRecording();
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                        break;
                    case STATUS_VOICE_RECORD_START:
                        showProgress();
                        try {
                            // A new recorder is built for each take, and MediaRecorder needs this
                            // order: source, format, encoder, output file, prepare, start. A
                            // failure is logged and the recorder released, and the informer still
                            // counts to 100.
                            mVoiceRecorder = new MediaRecorder();
                            mVoiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            mVoiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            mVoiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            mVoiceRecorder.setOutputFile(mAudioOutputPath);
                            mVoiceRecorder.prepare();
                            mVoiceRecorder.start();
                        } catch (Exception e) {
                            Logger.e(e);
                            if (mVoiceRecorder != null) {
                                mVoiceRecorder.release();
                                mVoiceRecorder = null;
                            }
                        }
                        mVoiceRecorderProgressInformer = new VoiceRecorderProgressInformer();
                        mVoiceRecorderProgressInformer.start();
                        break;
                    case STATUS_VOICE_RECORD_STOP:
                        try {
                            // Stopping first finalizes the file before playVoice reads it. If stop
                            // throws, the exception skips hideProgress and playVoice and is only
                            // logged.
                            stopRecording();
                            hideProgress();
                            playVoice();
                        } catch (Exception e) {
                            Logger.e(e);
                        }


                        break;
                }
            }
        };
    }

    public void playVoice(){
        try {
            // A missing recording shows a toast and plays nothing.
            if(!new File(mAudioOutputPath).exists()) {
                Toast.makeText(getActivity(), R.string.word_practice_record_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            // A player still playing is stopped and reset first so it can take the new source.
            if(mPlayer.isPlaying()){
                mPlayer.stop();
                mPlayer.reset();
            }
            mPlayer.setDataSource(mAudioOutputPath);
            mPlayer.prepare();
            mPlayer.start();
            Logger.v("Play voice");
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void recordVoice(){
        // Recording is started through the handler, so the dialog and recorder setup run on the
        // handler's thread.
        mHandlerVoiceRecorder.sendEmptyMessage(STATUS_VOICE_RECORD_START);
        Logger.v("Record voice");
    }

    public void stopRecordVoice(){
        mHandlerVoiceRecorder.sendEmptyMessage(STATUS_VOICE_RECORD_STOP);
        Logger.v("Stop record voice");
    }

    /**
     * This method always closes audio, even when setDataSource throws. Any exception from setting
     * the source or preparing reaches the caller.
     */
    protected void setToPlayer(AssetFileDescriptor audio) throws Exception{
        mPlayer.reset();
        try {
            mPlayer.setDataSource(audio.getFileDescriptor(), audio.getStartOffset(), audio.getLength());
        } finally {
            audio.close();
        }
        mPlayer.prepare();
    }



    @Override
    public void onDestroy() {
        if(mPlayer!=null) mPlayer.release();
        // The ticker is cancelled so it stops posting progress; the recorder is reset before it is
        // released.
        if(mVoiceRecorderProgressInformer!=null) mVoiceRecorderProgressInformer.cancel();
        if (mVoiceRecorder != null) {
            mVoiceRecorder.reset();
            mVoiceRecorder.release();
            mVoiceRecorder = null;
        }
        super.onDestroy();
    }

    /**
     * The dialog starts indeterminate until the first progress tick. Both the Stop button and a
     * back-key cancel post the stop message, so either way the take is stopped and played back;
     * touches outside are ignored.
     */
    protected void showProgress() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle(R.string.media_recording);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getActivity().getString(R.string.media_recording_stop), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopRecordVoice();
            }
        });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopRecordVoice();
            }
        });
        mProgressDialog.show();
    }

    protected void hideProgress() {
        // Relies on showProgress having created the dialog first.
        mProgressDialog.dismiss();
    }

    protected void updateProgress(int progress){
        // ProgressDialog's default maximum is 100, so the ticker's 0 to 100 values map straight
        // onto the bar.
        mProgressDialog.setProgress(progress);
        mProgressDialog.setIndeterminate(false);
    }

    private void stopRecording() {
        // Cancelling first stops further progress ticks for this take.
        if(mVoiceRecorderProgressInformer!=null) mVoiceRecorderProgressInformer.cancel();
        // MediaRecorder.stop throws when recording never started or captured no data. Both callers
        // catch it. The recorder is released either way; each take gets a new one.
        if(mVoiceRecorder!=null) {
            try {
                mVoiceRecorder.stop();
            } finally {
                mVoiceRecorder.release();
                mVoiceRecorder = null;
            }
        }
    }

    /**
     * Posts the values 0 through 100, one every 100 ms, which is 101 messages over about 10.1 s.
     * When the value 100 is sent, the counter becomes 101 and the loop ends after that sleep;
     * cancel stops it at the next check.
     */
    private class VoiceRecorderProgressInformer extends Thread{
        private int mProgress = 0;
        private boolean mCancelled = false;


        @Override
        public void run() {
            while (mProgress<=100 && !mCancelled){
                Message msg = new Message();
                msg.arg1 = mProgress;
                msg.what = STATUS_VOICE_RECORD_PROGRESS;
                mHandlerVoiceRecorder.sendMessage(msg);
                try {
                    mProgress++;
                    Thread.sleep(100);
                } catch (Exception e) {
                    Logger.e(e);
                }
                if(mProgress>100) break;
            }
        }

        public void cancel(){
            mCancelled = true;
        }
    }

}

/*
 * Runs a word-practice screen for one category. It shows a list of words, a picture area that
 * flips to the active word's picture, and that word's translation. Buttons play the word's bundled
 * sound, record and replay the learner's voice, step to the next word and hide English in the
 * list. The adapter's active position and mCurrentIndex are set together before each updateWord
 * call, which reads the active word from the adapter. Recording goes through the inherited
 * recorder after a permission check, and the inherited code drives the record UI through
 * showProgress, hideProgress and updateProgress.
 */
package com.fensalia.selmemex.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.adapters.CategoryWordsListAdapter;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.view.AutoResizeTextView;
import com.fensalia.selmemex.utils.SharedConstants;
import com.tekle.oss.android.animation.AnimationFactory;

public class WordPracticeFragment extends MediaSupportFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {


    /**
     * The record and stop-record buttons are never visible together: showProgress and hideProgress
     * swap them.
     */
    private ImageButton mIbtnRecord;
    private ImageButton mIbtnStopRecord;
    private ImageButton mIbtnSound;
    private ImageButton mIbtnPlay;
    private ImageButton mIbtnNext;
    private ImageButton mIbtnEnHide;
    /**
     * The two image views act as the flipper's pages, and mFirstIvContent decides which one
     * receives the next picture.
     */
    private ImageView mIv1Content;
    private ImageView mIv2Content;
    private AutoResizeTextView mTranslation;
    private ViewFlipper mViewFlipperContent;
    private ListView mLvWords;
    private CategoryWordsListAdapter mAdapter;

    /**
     * Stored in onAttach. playNext casts it to DefaultActivity to reach the category data.
     */
    private Context mContext;

    private RelativeLayout progressLayout;
    private ProgressBar progressBar;

    /**
     * True means the next picture goes into mIv2Content. Each updateWord call flips it, so
     * pictures alternate between the two views.
     */
    private boolean mFirstIvContent;
    /**
     * While true, the first word is shown with a plain showNext instead of a flip animation.
     */
    private boolean mFirstRun;

    /**
     * Category index from the activity intent, or -1 when the extra is missing.
     */
    private int mCategoryId;

    private boolean permissionToRecordAccepted = false;
    /**
     * Both permissions are requested together. On Android M and later both must be granted before
     * recording starts.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * For this request code, the flag reflects only grantResults[0], which corresponds to
     * RECORD_AUDIO as the first entry of permissions. For other codes the flag keeps its previous
     * value before the branch below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_RECORD_AUDIO_PERMISSION:
                // An empty result means the request was cancelled
                permissionToRecordAccepted = grantResults.length > 0
                        && grantResults[0]==PackageManager.PERMISSION_GRANTED;
                break;
        }
        // On denial the user is offered the app's system settings page. On grant recording starts
        // immediately, so the original tap on record completes after the prompt.
        if (!permissionToRecordAccepted ){
            showSettingDialog();

        }else {
            recordVoice();

        }

    }
    /**
     * Links the requestPermissions call in onClick to the code checked in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION=2000;

    /**
     * Opens the system app-details screen for this app, addressed by a "package:" URI built from
     * the package name.
     */
    void openSetting(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    /**
     * The dialog is not cancelable, so only Yes, which opens settings, or No, which cancels, can
     * close it.
     */
    void showSettingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add the buttons
        builder.setMessage("Do you want to open setting?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        openSetting();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.show();

    }

    /**
     * Dispatches by view id. Any exception from playback, recording or navigation is logged here
     * and not rethrown.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ibtn_word_practice_record_btn:
                    // Below Android M, permissions are granted at install time, so recording
                    // starts directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                            recordVoice();
                        }else{
                            // Requesting through the fragment routes the answer to this fragment's
                            // onRequestPermissionsResult.
                            requestPermissions(permissions,REQUEST_RECORD_AUDIO_PERMISSION);
                        }
                    }else {
                        recordVoice();
                    }
                    break;
                case R.id.ibtn_word_practice_stop_record_btn:
                    stopRecordVoice();
                    break;
                case R.id.ibtn_word_practice_sound_btn:
                    playSound();
                    break;
                case R.id.ibtn_word_practice_play_btn:
                    playVoice();
                    break;
                case R.id.ibtn_word_practice_next_btn:
                    playNext();
                    break;
                case R.id.ibtn_word_practice_hide_btn:
                    hideEn();
                    break;
            }
        } catch (Exception e) {
            Logger.e(e);

        }
    }

    /**
     * Starts false, meaning English is shown. Each tap of the hide button toggles it.
     */
    private boolean isHidden = false;

    /**
     * While hidden, the button shows the show_en icon so the next tap reveals English again.
     * setBackgroundDrawable is used below Jelly Bean because setBackground exists only from API
     * 16. The method ends by calling updateWord, so it also reflips the picture and plays the
     * word's sound.
     */
    private void hideEn() {
       isHidden = !isHidden;
        if (isHidden) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mIbtnEnHide.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.show_en));
            } else {
                mIbtnEnHide.setBackground(ContextCompat.getDrawable(mContext,R.drawable.show_en));
            }
            mAdapter.setEnHidden(true);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mIbtnEnHide.setBackgroundDrawable(ContextCompat.getDrawable(mContext,R.drawable.hide_en));
            } else {
                mIbtnEnHide.setBackground(ContextCompat.getDrawable(mContext,R.drawable.hide_en));
            }
            mAdapter.setEnHidden(false);
        }
        mAdapter.setActivePos(mCurrentIndex);
        updateWord();
    }

    /**
     * The word count is the number of child nodes of the category in the activity's talk data. For
     * 5 words at index 4, the index becomes -1 and then 0, wrapping to the first word.
     * setSelection scrolls the list to the new row.
     */
    private void playNext() {
        int size = ((DefaultActivity) mContext).getTalkFilesData().getCategory(mCategoryId).getChildNodes()
                .getLength();
        // Wrap around to the first word after the last one
        if (mCurrentIndex >= size - 1) {
            mCurrentIndex = -1;
        }
        mCurrentIndex++;
        mAdapter.setActivePos(mCurrentIndex);
        mLvWords.setSelection(mCurrentIndex);
        updateWord();
    }

    /**
     * Starts at 0, matching the setActivePos(0) call in onViewCreated.
     */
    private int mCurrentIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_practice, container, false);
    }

    /**
     * The tapped row becomes the active word, and because updateWord is called without arguments
     * its sound plays.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.i("pos " + position);
        mCurrentIndex = position;
        mAdapter.setActivePos(mCurrentIndex);
        updateWord();
    }

    /**
     * The media player and recorder are initialised first. The adapter exists before the first
     * updateWord call, and click listeners are attached last, after every view field is set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategoryId = getActivity().getIntent().getIntExtra("category_pos", -1);
        Logger.i("category pos " + mCategoryId);
        Logger.i("audio mPath " + mAudioOutputPath);

        initMediaPlayer();
        initVoiceRecorder();

        mIbtnRecord = (ImageButton) getView().findViewById(R.id.ibtn_word_practice_record_btn);
        mIbtnStopRecord = (ImageButton) getView().findViewById(R.id.ibtn_word_practice_stop_record_btn);
        mIbtnSound = (ImageButton) getView().findViewById(R.id.ibtn_word_practice_sound_btn);
        mIbtnPlay = (ImageButton) getView().findViewById(R.id.ibtn_word_practice_play_btn);
        mIbtnEnHide = (ImageButton) getView().findViewById(R.id.ibtn_word_practice_hide_btn);
        mIbtnNext = (ImageButton) getView().findViewById(R.id.ibtn_word_practice_next_btn);

        mIv1Content = (ImageView) getView().findViewById(R.id.iv_1_word_practice_content);
        mIv2Content = (ImageView) getView().findViewById(R.id.iv_2_word_practice_content);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_PAWHUSKA);
        mTranslation = (AutoResizeTextView) getView().findViewById(R.id.tv_word_practice_translation);
        mTranslation.setTypeface(font);

        mLvWords = (ListView) getView().findViewById(R.id.lv_word_practice_words);
        mViewFlipperContent = (ViewFlipper) getView().findViewById(R.id.vf_word_practice_content);

        // The adapter is assigned to mAdapter inside the setAdapter call, so later code can use
        // the field.
        mLvWords.setAdapter(mAdapter = new CategoryWordsListAdapter((DefaultActivity) getActivity(), mCategoryId));
        mLvWords.setCacheColorHint(Color.TRANSPARENT);

        progressLayout = (RelativeLayout) getView().findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) getView().findViewById(R.id.recordProgress);
        progressBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.record_progress));

        mFirstIvContent = true;
        mFirstRun = true;

        // An empty category skips the first update, so getActiveItem is never called on an empty
        // list here. The first word is shown without playing its sound.
        if (mAdapter.getCount() > 0) {
            mAdapter.setActivePos(0);
            updateWord(false);
        }

        mLvWords.setOnItemClickListener(this);

        mIbtnRecord.setOnClickListener(this);
        mIbtnStopRecord.setOnClickListener(this);
        mIbtnSound.setOnClickListener(this);
        mIbtnPlay.setOnClickListener(this);
        mIbtnEnHide.setOnClickListener(this);
        mIbtnNext.setOnClickListener(this);
    }

    /**
     * Smallest width in dp is min(width, height) divided by density. For example, 1200x1920 px at
     * density 1.5 gives 800x1280 dp, so the smallest width is 800, which is then compared with the
     * DeviceChecker threshold.
     */
    public boolean check10inchTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        return smallestWidth > DeviceChecker.tablet10inchSmallestWidth;
    }

    /**
     * Same calculation as above with a fixed 600 dp limit. For example, 1080x1920 px at density
     * 3.0 gives 360 dp, so the result is false.
     */
    public boolean check7inchTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        return smallestWidth > 600;
    }

    /**
     * reset returns a playing player to the idle state that setDataSource requires. The descriptor
     * is closed in finally even when setDataSource throws. prepare is synchronous, and any
     * exception propagates to the caller, which is onClick or updateWord, where it is logged.
     */
    public void playSound() throws Exception {

        Logger.v("start playing voice");
        if (mPlayer.isPlaying()) {
            Logger.v("media player was reset");
            mPlayer.reset();
        }
        AssetFileDescriptor afd = mAdapter.getActiveItem().getSound(getActivity());
        try {
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
        mPlayer.prepare();
        mPlayer.start();
    }

    /**
     * Loads the picture into the page that is not currently shown, then reveals it. The first run
     * uses an unanimated showNext. Later calls use a 250 ms flip whose direction alternates
     * between LEFT_RIGHT and RIGHT_LEFT, following which view was filled. Tablets get getPicture
     * and phones get getPictureForPhone.
     */
    private void updateWord(boolean playSound) {

        Word w = mAdapter.getActiveItem();

        try {
            // Invalidating the adapter redraws the list so the active-row state moves to the new
            // position.
            mAdapter.notifyDataSetInvalidated();
            if (mFirstIvContent) {

                if (DeviceChecker.isTablet(getActivity())) {
                    mIv2Content.setImageBitmap(w.getPicture(getActivity()));
                } else {
                    mIv2Content.setImageBitmap(w.getPictureForPhone(getActivity()));
                }

                mFirstIvContent = false;
                if (mFirstRun) {
                    mViewFlipperContent.showNext();
                    mFirstRun = false;
                } else {
                    AnimationFactory.flipTransition(mViewFlipperContent, AnimationFactory.FlipDirection.LEFT_RIGHT, null, null, 250);
                }

            } else {

                if (DeviceChecker.isTablet(getActivity())) {
                    mIv1Content.setImageBitmap(w.getPicture(getActivity()));
                } else {
                    mIv1Content.setImageBitmap(w.getPictureForPhone(getActivity()));
                }

                mFirstIvContent = true;
                if (mFirstRun) {
                    mViewFlipperContent.showNext();
                    mFirstRun = false;
                } else {
                    AnimationFactory.flipTransition(mViewFlipperContent, AnimationFactory.FlipDirection.RIGHT_LEFT, null, null, 250);
                }
            }

            mTranslation.setText(w.getTranslation());

            // deleteRecord runs before the optional sound, on every word change.
            deleteRecord();

            if (playSound) {
                playSound();
            }

        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * Unlike the dp width check, the height condition compares raw pixels with the DeviceChecker
     * limit.
     */
    public boolean check7inchWithHD() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        return smallestWidth > DeviceChecker.tablet7inchHDSmallestWidth && heightPixels > DeviceChecker.tablet7inchHDSmallestHeight;
    }

    /**
     * As in check7inchWithHD, width is tested in dp and height in raw pixels.
     */
    public boolean check10inchWithHD() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;
        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        return smallestWidth > DeviceChecker.tablet10inchHDSmallestWidth && heightPixels > DeviceChecker.tablet10inchHDSmallestHeight;
    }

    /**
     * This variant always plays the word's sound. Only onViewCreated calls updateWord(false).
     */
    private void updateWord() {
        updateWord(true);
    }

    /**
     * Called by the inherited recording code. It shows the progress bar and swaps the record
     * button for the stop button.
     */
    @Override
    protected void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        mIbtnRecord.setVisibility(View.GONE);
        mIbtnStopRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showProgress by hiding the progress bar and bringing the record button back.
     */
    @Override
    protected void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        mIbtnRecord.setVisibility(View.VISIBLE);
        mIbtnStopRecord.setVisibility(View.GONE);
    }

    /**
     * The value is passed straight to the bar, so its range follows the bar's maximum.
     */
    @Override
    protected void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Keeps the context for the drawables in hideEn and for the DefaultActivity cast in playNext.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }
}

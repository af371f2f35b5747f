/*
 * Runs a speaking quiz over the words of one category. It parses the category's XML nodes into
 * Word objects, orders them by a shuffle permutation shared through HoChunkApp, and shows them in
 * a ViewPager. The word on the current page is kept in mWord, and the sound, check and uncheck
 * buttons act on it, while the record and play buttons use the recorder and player inherited from
 * MediaSupportFragment. Words marked as unknown collect in mRepeatWords, and after the last page
 * the user can restart the pager with only those words. Recording first checks or requests the
 * audio and storage permissions, and a refusal leads to a dialog that can open the app's system
 * settings.
 */
package com.fensalia.selmemex.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.HoChunkApp;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.activities.QuizzesSpeakingActivity;
import com.fensalia.selmemex.adapters.QuizzesSpeakingAdapter;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.Standart;
import com.fensalia.selmemex.utils.SharedConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.NodeList;

public class QuizzesSpeakingFragment extends MediaSupportFragment implements View.OnClickListener {
    public int mCurrentCategory;
    public int mCurrentPos;
    /**
     * Word on the current page. It is set to the first word after loading, updated by the page
     * listener and by the repeat dialog, and read by playSound and the check and uncheck buttons.
     */
    public Word mWord;
    private ImageView
            mIvRecord,
            mIvSound,
            mIvPlay,
            mIvCheck,
            mIvUncheck;
    private int mCategoryId; // id current category
    private TextView
            mTvSlideNext,
            mTvSlidePrev;
    private ViewPager mPager;
    /**
     * Id array from the launching intent's "ids" extra, never null after onViewCreated. Only its
     * length is read here, to decide whether the stored shuffle is reused.
     */
    private int[] mIds;
    // Word array list
    private ArrayList<Word> mWordArrayList;

    // current category words array
    private NodeList mWordNodes;

    /**
     * Words the user marked as not known, with no duplicates. It is reset in onViewCreated and
     * cleared once a repeat round starts.
     */
    private ArrayList<Word> mRepeatWords = new ArrayList<>();
    /**
     * Request code that ties the permission result back to the request made from the record
     * button.
     */
    private static final int QUIZ_REQUEST_RECORD_AUDIO_PERMISSION = 3000;
    /**
     * Result of the last permission request. It is read in onRequestPermissionsResult even when
     * the request code differs, and then keeps its previous value.
     */
    private boolean permissionToRecordAccepted = false;
    /**
     * Both permissions are requested together, but onRequestPermissionsResult checks only the
     * first result, for audio.
     */
    private String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // shuffle word array
    private int[] mWordShuffle;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, for RECORD_AUDIO, decides the outcome; the storage result
        // is not read.
        if (requestCode == QUIZ_REQUEST_RECORD_AUDIO_PERMISSION) {
            // the result arrays are empty when the request was interrupted
            permissionToRecordAccepted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        // On refusal the user is offered the app settings page, where the permission can be turned
        // on by hand; on grant, the recording the tap asked for starts at once.
        if (!permissionToRecordAccepted) { // if user denied permission
            showSettingDialog(); // then show settings dialog

        } else {
            recordVoice();  // start recording after getting required permission from user

        }
    }

    /**
     * Opens the system details screen of this app through a "package:" URI built from the package
     * name.
     */
    void openSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through Yes, which opens settings, or No,
     * which just dismisses it.
     */
    void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to open setting ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //To open setting
                openSetting();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //  Action for 'NO' Button
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();

        String app_name = getResources().getString(R.string.app_name);
        alert.setTitle(app_name);
        alert.show();//showing dialog
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quizzes_speaking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Switches the host window to the 16-bit RGB_565 pixel format.
        getActivity().getWindow().setFormat(PixelFormat.RGB_565);

        // The player and recorder are set up before any button listener is attached, so no click
        // can reach them before they exist.
        initMediaPlayer();
        initVoiceRecorder();

        // get control into variables
        mIvRecord = (ImageView) getView().findViewById(R.id.iv_quizzes_record);
        mIvSound = (ImageView) getView().findViewById(R.id.iv_quizzes_sound);
        mIvPlay = (ImageView) getView().findViewById(R.id.iv_quizzes_play);
        mTvSlideNext = (TextView) getView().findViewById(R.id.tv_quizzes_slide_next);
        mTvSlidePrev = (TextView) getView().findViewById(R.id.tv_quizzes_slide_prev);
        mIvCheck = (ImageView) getView().findViewById(R.id.iv_quizzes_speaking_check);
        mIvCheck.setOnClickListener(this);
        mIvUncheck = (ImageView) getView().findViewById(R.id.iv_quizzes_speaking_uncheck);
        mIvUncheck.setOnClickListener(this);
        // set listeners
        mIvRecord.setOnClickListener(this);
        mIvSound.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mTvSlideNext.setOnClickListener(this);
        mTvSlidePrev.setOnClickListener(this);
        // create array lists for words
        mRepeatWords = new ArrayList<>();
        // set pager
        mPager = (ViewPager) getView().findViewById(R.id.vp_pager);
        // get ids
        mIds = ((QuizzesSpeakingActivity) getActivity()).getIntent().getIntArrayExtra("ids");
        if (mIds == null) {
            mIds = new int[0];
        }
        Logger.v("loading ids " + Arrays.toString(mIds));
        // Any failure while loading the category, such as a bad position, shows an error dialog
        // instead of crashing. The pager listener below is still attached afterwards.
        try {
            // parse words for current category
            mCategoryId = ((QuizzesSpeakingActivity) getActivity()).getIntent().getIntExtra("category_pos", -1);
            Logger.i("category pos " + mCategoryId);
            mWordNodes = ((DefaultActivity) getActivity()).getTalkFilesData().getCategory(mCategoryId).getChildNodes();

            mWordArrayList = parseWords(mWordNodes);
            // The shuffled copy replaces the parsed list, so pager positions index mWordArrayList
            // in shuffled order.
            mWordArrayList = shuffleWord(mWordArrayList);
            mPager.setAdapter(new QuizzesSpeakingAdapter(((QuizzesSpeakingActivity) getActivity()), mWordArrayList));

            // The page listener fires only on page changes, so the first word has to be set here.
            mWord = mWordArrayList.get(0);
        } catch (Exception e) {
            ((QuizzesSpeakingActivity) getActivity()).standardErrorDialog("Sorry, error occurred when getting category info", getActivity());
        }
        // view pager events
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Logger.v("send broadcast");
                // Keeps mWord in step with the visible page, then broadcasts ACTION_MEDIA_RESET so
                // receivers of that action can reset playback for the new word.
                mWord = mWordArrayList.get(position);
                getActivity().sendBroadcast(new Intent(SharedConstants.ACTION_MEDIA_RESET));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Parses a list of node to the array list of Word entity
     *
     * @param wordNodes - list of nodes to parse
     * @return - new array list of Word entity
     */
    private ArrayList<Word> parseWords(NodeList wordNodes) {

        ArrayList<Word> result = new ArrayList<>();

        // Each child node becomes one Word through Word.parse, in document order. A node list of
        // length zero gives an empty list.
        for (int i = 0; i < wordNodes.getLength(); i++) {
            result.add(Word.parse(wordNodes.item(i)));
        }

        return result;

    }

    /**
     * Reorders the words by a permutation of their indices, so that result[i] = words[perm[i]]. A
     * new permutation is made and stored in HoChunkApp.mWordShuffle when none is stored or when
     * the intent brought no ids; otherwise the stored one is reused so the order repeats. For
     * example, three words and the permutation [2, 0, 1] give [w2, w0, w1]. A reused permutation
     * must hold a valid index for every position of the list.
     */
    private ArrayList<Word> shuffleWord(ArrayList<Word> wordArrayList) {
        if (HoChunkApp.mWordShuffle == null || mIds.length == 0) {
            // generate random set of numbers which will be used to shuffle words

            mWordShuffle = new int[wordArrayList.size()];  //fill the shuffle array
            // Starts from the identity 0..n-1, for example [0, 1, 2] for three words, which
            // Standart.shuffleArray then reorders.
            for (int i = 0; i < wordArrayList.size(); i++) {
                mWordShuffle[i] = i;
            }
            //shuffle the word shuffle array
            Standart.shuffleArray(mWordShuffle);
            // Stored in the app-wide static field so that later calls made with ids reuse the same
            // order.
            HoChunkApp.mWordShuffle = mWordShuffle;
        } else {
            mWordShuffle = HoChunkApp.mWordShuffle;
        }
        ArrayList<Word> result = new ArrayList<>();

        for (int i = 0; i < wordArrayList.size(); i++) {

            // add word to list by new permutation
            result.add(wordArrayList.get(mWordShuffle[i]));

        }
        return result;

    }

    @Override
    public void onClick(View v) {
        Logger.i();
        try {
            // Exceptions from any action, for instance a sound that cannot be played, are caught
            // below and only logged.
            switch (v.getId()) {
                // on record button click
                case R.id.iv_quizzes_record:

                    // Runtime permission checks exist only from Android 6.0 (API 23). Earlier
                    // versions grant manifest permissions at install, so recording starts
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

                                && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            recordVoice();
                        } else {
                            // The answer arrives in onRequestPermissionsResult, which starts
                            // recording if audio was granted.
                            requestPermissions(permissions, QUIZ_REQUEST_RECORD_AUDIO_PERMISSION);
                        }
                    } else {
                        recordVoice();
                    }

                    break;
                // on speaker button click
                case R.id.iv_quizzes_sound:
                    playSound();
                    break;
                // on play button click
                case R.id.iv_quizzes_play:
                    playVoice();
                    break;
                case R.id.iv_quizzes_speaking_check:
                    // Marking a word as known removes it from the repeat list if an earlier tap
                    // marked it unknown, then advances to the next page.
                    if (mRepeatWords.contains(mWord)) {
                        Logger.v("delete the word from repeat words " + mCurrentPos);
                        mRepeatWords.remove(mWord);
                    }
                    slideNext();
                    break;
                case R.id.iv_quizzes_speaking_uncheck:
                    // The contains check keeps each word at most once in the repeat list, even if
                    // it is marked unknown twice.
                    if (!mRepeatWords.contains(mWord)) {
                        mRepeatWords.add(mWord);
                        Logger.v("added new word; " + "id = " + mCurrentPos);
                    }
                    slideNext();
                    break;
                // on slide next button click
                case R.id.tv_quizzes_slide_next:
                    slideNext();

                    break;
                // on slide previous button click
                case R.id.tv_quizzes_slide_prev:
                    slidePrevious();

                    break;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Moves back one page with animation, and does nothing on the first page.
     */
    public void slidePrevious() {
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem((mPager.getCurrentItem() - 1), true);
        }
    }

    /**
     * Advances one page if there is one. On the last page it asks whether to repeat the words
     * marked unknown. If there are none, it reports that no words remain and lets the user go
     * back.
     */
    public void slideNext() {
        if (mPager.getCurrentItem() + 1 < mPager.getAdapter().getCount()) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);

        } else if (mRepeatWords.size() > 0) {
            Logger.v("show dialog which offers to repeat unknown words");
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //put unknow words into ArrayList
                            ArrayList<Word> wordsToRepeat = new ArrayList<Word>();
                            for (Word word : mRepeatWords) {
                                wordsToRepeat.add(word);
                            }
                            mPager.setAdapter(new QuizzesSpeakingAdapter(((QuizzesSpeakingActivity) getActivity()), wordsToRepeat));
                            // reset the current page
                            mPager.setCurrentItem(0);
                            // mWord is set directly and mWordArrayList is replaced, so the buttons
                            // and the page listener work on the repeat set instead of the old
                            // list.
                            mWord = wordsToRepeat.get(0);
                            mWordArrayList = wordsToRepeat;
                            // Clearing starts a new round, so next time only the words marked
                            // unknown again in this round are offered.
                            mRepeatWords.clear();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            Logger.v("Nothing do");
                            break;
                    }
                }
            };

            AlertDialog confirm = new AlertDialog.Builder(getActivity()).create();
            confirm.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), listener);
            confirm.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), listener);
            confirm.setMessage(getString(R.string.quizzes_speaking_repeat_words));
            confirm.show();

        } else {
            Logger.v("show dialog which offers: there are no more words");
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // back to category list
                            getActivity().onBackPressed();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            Logger.v("Nothing do");
                            break;
                    }
                }
            };
            AlertDialog confirm = new AlertDialog.Builder(getActivity()).create();
            confirm.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), listener);
            confirm.setMessage(getString(R.string.quizzes_speaking_there_are_no_more_words));
            confirm.show();
        }
    }

    /**
     * Play sound file specified in the Word
     *
     * @throws Exception - if the sound can't be played
     */
    public void playSound() throws Exception {
        Logger.v("start playing voice");
        // Nothing happens while the player is playing, so a second tap cannot restart the sound or
        // overlap it.
        if (!mPlayer.isPlaying()) {
            // The descriptor from the Word is closed in finally once the data source is set, even
            // if setDataSource throws. Failures propagate to onClick, which logs them.
            AssetFileDescriptor afd = mWord.getSound(getActivity());
            try {
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mPlayer.prepare();
            mPlayer.start();
        }
        Logger.v();
    }

    @Override
    public void playVoice() {
        try {
            // Plays the last recording at mAudioOutputPath. If no file exists yet, a toast says so
            // and nothing plays.
            File voice = new File(mAudioOutputPath);
            if (!voice.exists()) {
                Toast.makeText(getActivity(), R.string.word_practice_record_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            // A sound that is still playing is stopped and reset so the player accepts a new data
            // source.
            if (mPlayer.isPlaying()) {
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

    @Override
    public void recordVoice() {
        // A visible progress dialog is taken as a recording in progress, and the tap is ignored so
        // a second recording cannot start.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Logger.v("it is in recording");
        } else {
            // Recording is started by sending STATUS_VOICE_RECORD_START to the inherited handler,
            // not by calling the recorder directly.
            mHandlerVoiceRecorder.sendEmptyMessage(STATUS_VOICE_RECORD_START);
            Logger.v("Record voice");
        }
    }

    @Override
    public void onDestroy() {
        mRepeatWords = null;
        super.onDestroy();
    }
}

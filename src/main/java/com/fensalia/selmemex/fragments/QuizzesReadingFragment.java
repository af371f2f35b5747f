/*
 * Runs a picture-to-word reading quiz for one category: each round shows a word's picture and four
 * translations, and the user taps the matching one. onViewCreated loads the category, a word
 * order, the media player and the first round. onClick routes taps to correctChoice or
 * inCorrectChoice, which score the tap and play a sound. The player's completion listener advances
 * the quiz: after a correct tap or a third wrong one it loads the next word, or after the last
 * round it replaces this fragment with ScoreResultFragment. mIsCorrectAnswer and selectedCount,
 * shared by these methods, block taps while a round is closing.
 */
package com.fensalia.selmemex.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.Category;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.Standart;
import com.fensalia.selmemex.utils.SharedConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.grantland.widget.AutofitTextView;

public class QuizzesReadingFragment extends MediaSupportFragment implements View.OnClickListener {

    /**
     * Answer slots in on-screen order. loadWords appends the four views every round, but they are
     * the same views each time, so indexes 0 to 3 still address the four slots.
     */
    private List<AutofitTextView> mTvWords = new ArrayList<AutofitTextView>();
    private Word[] mWords;
    /**
     * Ids of the four answer slots; slot i shows mWords[i].
     */
    private int[] mTvQuizzesWords = {R.id.iv_quizzes_word0, R.id.iv_quizzes_word1, R.id.iv_quizzes_word2, R.id.iv_quizzes_word3};
    /**
     * Word positions for the rounds, read at index mCorrectAnswers before loadWords increments it.
     */
    private int[] wordsOrder;
    private ImageView mIsContent;
    private Animation mAnimationIn;
    private Category mCategory;
    private DefaultActivity mActivity;
    private int mScores = 0;
    /**
     * Slot 0 to 3 that holds the correct translation this round, compared against the tapped
     * view's tag.
     */
    private int mWordPos;
    /**
     * True once the round is settled, by a correct tap or by three wrong ones. Both choice methods
     * return early while it is set, and loadWords clears it.
     */
    private boolean mIsCorrectAnswer = false;
    /**
     * Counts rounds loaded so far. loadWords increments it each round, however the previous round
     * ended.
     */
    private int mCorrectAnswers = 0;
    /**
     * Wrong taps in the current round. At 3, further taps are ignored and the completion listener
     * ends the round.
     */
    private int selectedCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quizzes_reading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (DefaultActivity) getActivity();
        mIsContent = (ImageView) getView().findViewById(R.id.is_quizzes_content);
        try {
            // A missing extra gives -1. A NullPointerException anywhere in this setup shows an
            // error dialog instead of the quiz.
            mCategory = Category.parse(mActivity.getTalkFilesData().getCategory(getActivity().getIntent().getIntExtra(
                    "category_pos", -1)));
            wordsOrder = Standart.getRandomArray(mCategory.getWordsCount());
            // This font is replaced by the one loadWords sets on each round.
            for (int i = 0; i < mTvQuizzesWords.length; i++) {
                ((AutofitTextView) getView().findViewById(mTvQuizzesWords[i]))
                        .setTypeface(Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_TO_TRANSLATION_ACTIVITY));
            }
            // The animation must be bound before loadWords, which starts it on the picture. The
            // player is set up before any tap can play a sound.
            initMediaPlayer();
            bindAnimation();
            loadWords(wordsOrder[mCorrectAnswers]);
            updateScores();
        } catch (NullPointerException e) {
            ((DefaultActivity) getActivity())
                    .standardErrorDialog("Sorry, error occurred when loading data", getActivity());
        }
    }

    @Override
    protected void initMediaPlayer() {
        super.initMediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reset after every clip, correct or wrong, before the next one is set.
                mPlayer.reset();
                // After three wrong answers the quiz moves on to the next word, or to the result
                // after the last one
                if (selectedCount == 3) {
                    selectedCount = 0;
                    mIsCorrectAnswer = true;
                }
                if (mIsCorrectAnswer) {
                    // mCorrectAnswers was already incremented when the current word loaded. With
                    // 10 words, the tenth load sets it to 10, so the clip after that round shows
                    // the result instead of reading wordsOrder[10].
                    if (mCorrectAnswers == mCategory.getWordsCount()) {
                        showResult();
                    } else {
                        loadWords(wordsOrder[mCorrectAnswers]);
                    }
                }
            }
        });
    }

    public void bindAnimation() {
        // The fade-in is shared by each round's picture and by the wrong-answer highlights.
        mAnimationIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        mAnimationIn.setDuration(750);
    }

    public void loadWords(int wordPos) {
        // Clears the previous round's green or red highlights before the new words appear.
        for (AutofitTextView tv : mTvWords) {
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        Random r = new Random();
        // Picks the slot, 0 to 3, that gets the correct word. The picture here and the sound in
        // correctChoice both come from mWords[mWordPos].
        mWordPos = r.nextInt(4);
        mWords = mCategory.getRandomWords(4, wordPos, mWordPos);
        try {
            // Tablets and phones load different picture variants of the same word.
            if (DeviceChecker.isTablet(getActivity())) {
                mIsContent.setImageBitmap(mWords[mWordPos].getPicture(mActivity));
            } else {
                mIsContent.setImageBitmap(mWords[mWordPos].getPictureForPhone(mActivity));
            }
            mIsContent.setVisibility(View.VISIBLE);
            mIsContent.startAnimation(mAnimationIn);
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), SharedConstants.FONT_PAWHUSKA);
            for (int i = 0; i < mTvQuizzesWords.length; i++) {
                AutofitTextView tv = (AutofitTextView) getView().findViewById(mTvQuizzesWords[i]);
                tv.setTypeface(font);
                tv.setOnClickListener(this);
                tv.setText(mWords[i].getTranslation());
                tv.setBackgroundColor(Color.TRANSPARENT);
                mTvWords.add(tv);
            }
        } catch (Exception e) {
            // A failure here is only logged; the flag and counter below still update, so the round
            // counts as loaded.
            Logger.e(e);
        }
        // Reopens taps for the new round and counts it. The completion listener compares this
        // count with the word total.
        mIsCorrectAnswer = false;
        mCorrectAnswers++;
    }


    /**
     * Compares the screen's smallest side in dp (pixels divided by density, e.g. 1600 px at
     * density 2.0 is 800 dp) against DeviceChecker's 10-inch threshold.
     */
    public boolean check10inchTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;
        float dpHeight = heightPixels / density;
        float dpWidth = widthPixels / density;
        return Math.min(dpWidth, dpHeight) > DeviceChecker.tablet10inchSmallestWidth;
    }

    /**
     * Needs both the smallest dp side above the 7-inch HD width and the raw pixel height above its
     * pixel threshold.
     */
    public boolean check7inchWithHD() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;
        float dpHeight = heightPixels / density;
        float dpWidth = widthPixels / density;
        return Math.min(dpWidth, dpHeight) > DeviceChecker.tablet7inchHDSmallestWidth && heightPixels > DeviceChecker.tablet7inchHDSmallestHeight;
    }

    /**
     * Same test as check7inchWithHD, using the 10-inch HD thresholds.
     */
    public boolean check10inchWithHD() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;
        float dpHeight = heightPixels / density;
        float dpWidth = widthPixels / density;
        return Math.min(dpWidth, dpHeight) > DeviceChecker.tablet10inchHDSmallestWidth && heightPixels > DeviceChecker.tablet10inchHDSmallestHeight;
    }

    /**
     * Compares only the smallest dp side against the 7-inch threshold.
     */
    public boolean check7inchTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;
        float dpHeight = heightPixels / density;
        float dpWidth = widthPixels / density;
        return Math.min(dpWidth, dpHeight) > DeviceChecker.tablet7inchSmallestWidth;
    }

    @Override
    public void onClick(View v) {
        Logger.i();
        // The tag holds the tapped slot's index as text, matched against mWordPos. Views without a
        // tag are ignored.
        if (v.getTag() != null) {
            int tempPos = Integer.parseInt(v.getTag().toString());
            // After a third wrong tap, taps wait until the sound finishes and the round advances.
            if (selectedCount == 3) {
                return;
            }
            try {
                if (tempPos == mWordPos) {
                    correctChoice(tempPos);
                } else {
                    inCorrectChoice(tempPos);
                }
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    public void showResult() {
        // Replaces this fragment in frag_content, so the quiz view is gone once the result shows.
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        ScoreResultFragment newFragment = new ScoreResultFragment();
        Bundle tempBundle = new Bundle();
        tempBundle.putInt("scores", mScores);
        tempBundle.putString("title", getActivity().getString(R.string.quizzes_reading_fullname));
        tempBundle.putString("category_name", mCategory.getName());
        tempBundle.putString("activity", "quizzes");
        newFragment.setArguments(tempBundle);
        fragmentTransaction.replace(R.id.frag_content, newFragment);
        fragmentTransaction.commit();
    }

    private void inCorrectChoice(int tempPos) throws Exception {
        Logger.v();
        // Ignored once the round is settled, e.g. taps while the correct word's sound is playing.
        if (mIsCorrectAnswer) {
            return;
        }
        // Each wrong tap costs one point, but the score never drops below 0. Starting from 5, two
        // wrong taps and then a correct one give 4, 3, then 8.
        if (mScores > 0) {
            mScores--;
            updateScores();
        }
        // The third wrong tap makes this 3, which blocks onClick and lets the completion listener
        // close the round.
        selectedCount++;
        // Wrong answers play the shared "no" sound; the round does not advance here.
        setToPlayer(mActivity.getTalkFilesData().getYesNo().getNoSound());
        mPlayer.start();
        mTvWords.get(tempPos).setBackgroundColor(Color.RED);
        mTvWords.get(tempPos).startAnimation(mAnimationIn);
    }

    /**
     * Shows the running score in the host activity's header.
     */
    private void updateScores() {
        mActivity.setHeaderScore(mScores);
    }

    private void correctChoice(int tempPos) throws Exception {
        Logger.v();
        if (mIsCorrectAnswer) {
            return;
        }
        // A correct tap closes the round: +5 points, the right slot turns green and the word's own
        // sound plays. The completion listener then loads the next word.
        selectedCount = 0;
        mIsCorrectAnswer = true;
        mScores += 5;
        updateScores();
        mTvWords.get(mWordPos).setBackgroundColor(Color.parseColor("#37b211"));
        setToPlayer(mWords[mWordPos].getSound(getActivity()));
        mPlayer.start();
        Logger.v("Correct answers " + mCorrectAnswers +
                "/" + mCategory.getWordsCount() + ", scores " + mScores);
    }
}

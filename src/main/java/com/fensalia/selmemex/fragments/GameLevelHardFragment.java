/*
 * Runs a timed picture-matching game: a spoken word must be matched to one of two to six picture
 * cards, over five rounds with more cards each time, and the score then goes to a result screen.
 * loadLevel inflates a card layout, picks random words, shuffles an asking order and plays an
 * entry animation. nextImage and flip then turn each card over one by one through the shared
 * animation listener, play the first word and start the sun timer. onClick sends taps to
 * correctChoice or inCorrectChoice, which score the tap, flip the card and either queue the next
 * word or load the next round. Many delayed Runnables on the main thread share the timer,
 * animation and level fields, so the order in which mLevel, mWordPos and the animation flags
 * change matters.
 */
package com.fensalia.selmemex.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.Category;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.Standart;
import com.fensalia.selmemex.utils.SharedConstants;
import com.tekle.oss.android.animation.AnimationFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GameLevelHardFragment extends MediaSupportFragment implements View.OnClickListener {

    private Category mCategory;
    private FrameLayout mContent;
    /**
     * Words of the current round; index i pairs with the card at position i in mImageViews.
     */
    private Word[] mWord;
    private ImageView mIvPlay;
    /**
     * Shuffled permutation of 0..n-1 giving the order in which words are asked; mWordPos indexes
     * into it, so mWordOrder[mWordPos] is the word the player must find.
     */
    private int[] mWordOrder;
    private int mWordPos = -1;

    private TextView mTvGameScore;
    private DefaultActivity mActivity;

    private int mScores = 0;
    private int mCorrectAnswers = 0;
    /**
     * True while a round is ending and the next one is queued, so onClick ignores card taps until
     * loadLevel clears it.
     */
    private boolean mRunNewWord;

    private MediaPlayer.OnCompletionListener mMediaCompleteRepeaterListener;
    private MediaPlayer.OnCompletionListener mMediaCompleteUsualListener;
    private Animation mAnimationIn;
    private ViewFlipper mAnimatingView;

    /**
     * Index of the next card the sequential flip chain will turn; flip() resets it to 0 once it
     * reaches the card count.
     */
    private int mAnimatingViewPos;
    /**
     * While set, correctChoice and inCorrectChoice ignore taps and onResume does not start the
     * timer; it covers cards turning and a wrong card waiting to be turned back.
     */
    private boolean mAnimInProgress = false;
    private List<ViewFlipper> mImageViews;
    private Handler mFinishTimerHandler;
    private Timer mFinishTimer;
    private Handler mRepeatingHandler;
    private Timer mRepeatingTimer;
    private Animation.AnimationListener mAnimationListenerRotateStepInStep;

    /**
     * Index of the next round to load; callers pass mLevel++, so loadLevel receives the current
     * value and the field then points one round ahead.
     */
    private int mLevel = 0;
    /**
     * Chooses what the flip listener does when a flip ends: false continues the card-by-card
     * chain, true means a single card was turned after a tap.
     */
    private boolean mAnimationIsSingle = false;
    /**
     * For single flips, whether the end of the flip clears mAnimInProgress; a wrong answer leaves
     * it false until the card is turned back.
     */
    private boolean mAnimationChangeStatus = false;
    private ImageView mIvRainbowStart;
    private AnimationDrawable mAnimationDrawableRainbowStart;
    private ImageView mIvRainbowTimer;
    private AnimationDrawable mAnimationDrawableRainbowTimer;
    private ImageView mIvRainbowEnd;
    private AnimationDrawable mAnimationDrawableRainbowEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View v = inflater.inflate(R.layout.fragment_game_hard, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Play button
        mIvPlay = (ImageView) getView().findViewById(R.id.iv_quizzes_play);
        mIvPlay.setOnClickListener(this);
        // Blocks taps and the onResume timer start until the first round's cards have all turned.
        mAnimInProgress = true;
        mActivity = (DefaultActivity) getActivity();
        // The category position comes from the hosting activity's intent; when the extra is
        // missing, -1 is passed to getCategory unchanged.
        mCategory = Category.parse(mActivity.getTalkFilesData().getCategory(getActivity().getIntent().getIntExtra("category_pos", -1)));
        // Uses getView, which is only set once onCreateView has returned, so this setup runs here.
        firstInitializationAnimatedImageViews();

        mContent = (FrameLayout) getView().findViewById(R.id.fl_game_content);
        initMediaPlayer();
        bindAnimation();

        mTvGameScore = (TextView) getView().findViewById(R.id.tv_game_score);
        updateScores();

        // The first round starts after 1200 ms while the start animation already loops;
        // loadLevel(0) runs and mLevel becomes 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadLevel(mLevel++);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }, 1200);
    }

    /**
     * Builds the three sun timer animations from asset frames: a looping start animation shown at
     * once, a one-shot countdown, and a looping end animation. Each is attached to its ImageView,
     * and only the start one is visible. Frames last 132 ms from API 15 onward and 260 ms below
     * it. An IOException stops loading and leaves the drawables with whatever frames were already
     * added.
     */
    private void firstInitializationAnimatedImageViews() {
        int delayBetweenFrames;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            delayBetweenFrames = 132;
        else
            delayBetweenFrames = 260;
        // After this check quality is either 64, for a memory class of 64 MB or more, or 1; it
        // only selects the asset folder in the switch below.
        int quality = 64;
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        Log.d("Total Memory size", Integer.toString(am.getMemoryClass()));
        if (am.getMemoryClass() >= quality)
            quality = 64;
        else quality = 1;

        String resolution = SharedConstants.SUN_TIMER_LOW_PATH;
        String[] framesListStart = getResources().getStringArray(R.array.sun_timer_start_animation_list);
        String[] framesList = getResources().getStringArray(R.array.sun_timer_animation_list);

        String[] framesListEnd = getResources().getStringArray(R.array.sun_timer_end_animation_list);

        // Devices with more memory get the high quality frames
        switch (quality) {
            case 64:
                resolution = SharedConstants.SUN_TIMER_HIGH_PATH;
                break;
            default:
                resolution = SharedConstants.SUN_TIMER_LOW_PATH;
        }

        mIvRainbowStart = (ImageView) getView().findViewById(R.id.iv_rainbow_start);

        try {
            mAnimationDrawableRainbowStart = new AnimationDrawable();
            mAnimationDrawableRainbowStart.setOneShot(false);
            mAnimationDrawableRainbowTimer = new AnimationDrawable();
            mAnimationDrawableRainbowTimer.setOneShot(true);
            mAnimationDrawableRainbowEnd = new AnimationDrawable();
            mAnimationDrawableRainbowEnd.setOneShot(false);
            for (int i = 0; i < framesListStart.length; i++) {
                // Each asset path is the chosen resolution folder prefix followed by the frame
                // name from the string array.
                InputStream frame = getActivity().getAssets().open(resolution + framesListStart[i]);
                mAnimationDrawableRainbowStart.addFrame(Drawable.createFromStream(frame, null), delayBetweenFrames);
                frame.close();
            }
            mIvRainbowStart.setBackgroundDrawable(mAnimationDrawableRainbowStart);
            mAnimationDrawableRainbowStart.start();

            for (int i = 0; i < framesList.length; i++) {
                InputStream frame = getActivity().getAssets().open(resolution + framesList[i]);
                mAnimationDrawableRainbowTimer.addFrame(Drawable.createFromStream(frame, null), delayBetweenFrames);
                frame.close();
            }

            for (int i = 0; i < framesListEnd.length; i++) {
                InputStream frame = getActivity().getAssets().open(resolution + framesListEnd[i]);
                mAnimationDrawableRainbowEnd.addFrame(Drawable.createFromStream(frame, null), delayBetweenFrames);
                frame.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mIvRainbowStart.setVisibility(View.VISIBLE);
        mIvRainbowTimer = (ImageView) getView().findViewById(R.id.iv_rainbow_timer);
        mIvRainbowTimer.setBackgroundDrawable(mAnimationDrawableRainbowTimer);
        mIvRainbowTimer.setVisibility(View.GONE);
        mIvRainbowEnd = (ImageView) getView().findViewById(R.id.iv_rainbow_end);
        mIvRainbowEnd.setBackgroundDrawable(mAnimationDrawableRainbowEnd);
        mIvRainbowEnd.setVisibility(View.GONE);
    }

    /**
     * Cancels both pending timers and returns the sun to its looping start animation; it runs
     * before each round, on each tap, on stop, and repeatedly from delayed Runnables that hold the
     * countdown off.
     */
    private void resetTimer() {
        if (mFinishTimer != null)
            mFinishTimer.cancel();
        if (mRepeatingTimer != null)
            mRepeatingTimer.cancel();
        mIvRainbowStart.setVisibility(View.VISIBLE);
        mIvRainbowTimer.setVisibility(View.GONE);
        mIvRainbowEnd.setVisibility(View.GONE);
        mAnimationDrawableRainbowStart.start();
        mAnimationDrawableRainbowTimer.stop();
        mAnimationDrawableRainbowEnd.stop();
    }

    /**
     * Shows the one-shot countdown and schedules the end animation at 9.9 s and a round reload at
     * 13.5 s, both counted from this call; earlier schedules are cancelled first, so only one pair
     * is pending.
     */
    private void startTimer() {
        // Starts posted before onStop arrive here too; onResume starts the timer again.
        if (!isResumed())
            return;
        if (mFinishTimer != null)
            mFinishTimer.cancel();
        if (mRepeatingTimer != null)
            mRepeatingTimer.cancel();
        mIvRainbowTimer.setVisibility(View.VISIBLE);
        mIvRainbowStart.setVisibility(View.GONE);
        mIvRainbowEnd.setVisibility(View.GONE);
        mAnimationDrawableRainbowTimer.start();
        mAnimationDrawableRainbowStart.stop();
        mAnimationDrawableRainbowEnd.stop();

        setFinishDelayTimer();
        setRepeatingTimer();
    }

    /**
     * Timer runs its task on a background thread, so the task only sends message 1 to this
     * Handler, which was created on the main thread and changes the views there.
     */
    private void setFinishDelayTimer() {
        mFinishTimerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mIvRainbowEnd.setVisibility(View.VISIBLE);
                    mIvRainbowTimer.setVisibility(View.GONE);
                    mIvRainbowStart.setVisibility(View.GONE);
                    mAnimationDrawableRainbowEnd.start();
                    mAnimationDrawableRainbowTimer.stop();
                    mAnimationDrawableRainbowStart.stop();
                }
            }
        };
        mFinishTimer = new Timer();
        mFinishTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mFinishTimerHandler.sendEmptyMessage(1);
            }
        }, 9900);
    }

    /**
     * If no answer comes within 13.5 s of startTimer, the current round is loaded again with new
     * random words and a new order, and the sun returns to its start animation.
     */
    private void setRepeatingTimer() {
        mRepeatingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        // Reload the current level
                        if (mLevel > -1)
                            mLevel--;
                        // mLevel points one past the round being played, so stepping back and then
                        // passing mLevel++ reloads that round: with mLevel 3, round index 2 (four
                        // cards) loads and mLevel is 3 again.
                        loadLevel(mLevel++);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mIvRainbowStart.setVisibility(View.VISIBLE);
                    mIvRainbowEnd.setVisibility(View.GONE);
                    mIvRainbowTimer.setVisibility(View.GONE);

                    mAnimationDrawableRainbowStart.start();
                    mAnimationDrawableRainbowEnd.stop();
                    mAnimationDrawableRainbowTimer.stop();
                }
            }
        };
        mRepeatingTimer = new Timer();
        mRepeatingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mRepeatingHandler.sendEmptyMessage(1);
            }
        }, 13500);
    }

    /**
     * Turns a round index into a card count, so index 1 gives 3 cards and index 4 gives 6; index 5
     * computes 7 and hands off to the result screen instead.
     */
    public void loadLevel(int level) throws Exception {
        // Level index 0 shows two cards; after five levels the result is shown
        level = level + 2;
        if (level == 7) {
            showResult();
            return;
        }
        resetTimer();
        ViewGroup vg;
        vg = getLevel(level - 2);
        mContent.removeAllViews();
        mContent.addView(vg);
        mWordPos = 0;
        // The layout must hold at least level cards, since the loop below reads one card per word.
        mWordOrder = new int[level];
        mWord = mCategory.getRandomWords(level);
        mImageViews = new ArrayList<ViewFlipper>();

        // A new round accepts taps again, even though the flip chain below still blocks choices
        // through mAnimInProgress.
        mRunNewWord = false;

        fullfillImageCollection(vg, mImageViews);
        for (int i = 0; i < mWord.length; i++) {
            // Each picture goes on the flipper's first child, the same child whose tag onClick
            // reads; tablets and phones get separate picture variants.
            ImageView tmp = (ImageView) mImageViews.get(i).getChildAt(0);
            if (DeviceChecker.isTablet(getActivity()))
                tmp.setImageBitmap(mWord[i].getPicture(getActivity()));
            else
                tmp.setImageBitmap(mWord[i].getPictureForPhone(getActivity()));
            mImageViews.get(i).setOnClickListener(this);
            mWordOrder[i] = i;
        }
        // After shuffling, with three cards the asking order could be 2, 0, 1, meaning word 2 is
        // played first.
        Standart.shuffleArray(mWordOrder);

        mAnimationIsSingle = false;
        mAnimationChangeStatus = false;

        mAnimatingViewPos = 0;

        // Each card gets its own entry animation resource, named from the card count minus one and
        // its position: with three cards these are game_hard_level2_card0 to
        // game_hard_level2_card2. mAnimatingViewPos is only a counter here and is reset afterwards
        // for the flip chain.
        for (int i = 0; i < mImageViews.size(); i++) {
            mAnimatingView = mImageViews.get(mAnimatingViewPos);
            mAnimatingView.setVisibility(View.VISIBLE);

            int resId = getResources().getIdentifier(
                    String.format("game_hard_level%d_card%d", mImageViews.size() - 1, mAnimatingViewPos),
                    "anim", getActivity().getPackageName());
            mAnimationIn = AnimationUtils.loadAnimation(getActivity(), resId);
            mAnimationIn.setDuration(650);
            mAnimatingView.startAnimation(mAnimationIn);
            mAnimatingViewPos++;
        }

        mAnimatingViewPos = 0;
        nextImage();
    }

    /**
     * Starts the card-by-card flip chain after 3 s and, on separate delays, plays the first word
     * and starts the timer. Two cards use 2 s per card, so the sound comes at 4 s and the timer at
     * 5 s; more cards use 1.5 s per card, so four cards give 6 s and 7 s.
     */
    public void nextImage() {
        Logger.v("next image " + mAnimatingViewPos);
        mAnimInProgress = true;
        mAnimatingViewPos = 0;
        mIvPlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    flip();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }, 3000);
        Handler soundHandler = new Handler();
        Handler startTimerHandler = new Handler();
        if (mImageViews.size() == 2) {
            soundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playSound();
                }
            }, mImageViews.size() * 2000);
            startTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTimer();
                }
            }, mImageViews.size() * 2000 + 1000);
        } else {
            soundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playSound();
                }
            }, mImageViews.size() * 1500);
            startTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTimer();
                }
            }, mImageViews.size() * 1500 + 1000);
        }
    }

    /**
     * Turns one card with a 250 ms left-right flip from AnimationFactory; the shared listener
     * decides when it ends whether to continue the chain or release the tap lock.
     */
    public void flip(ViewFlipper animatedView) {
        mAnimInProgress = true;
        mAnimatingView = animatedView;
        AnimationFactory.flipTransition(mAnimatingView, AnimationFactory.FlipDirection.LEFT_RIGHT, null, mAnimationListenerRotateStepInStep, 250);
    }

    /**
     * One step of the chain: turns the card at mAnimatingViewPos and advances the position, and
     * the listener calls back here as each flip ends. When the position reaches the card count,
     * every card has turned, so taps are allowed again and the position restarts at 0.
     */
    public void flip() {
        mAnimationIsSingle = false;
        if (mAnimatingViewPos == mImageViews.size()) {
            mAnimInProgress = false;
            mAnimatingViewPos = 0;
        } else {
            flip(mImageViews.get(mAnimatingViewPos));
            if (mAnimatingViewPos < mImageViews.size()) {
                mAnimatingViewPos++;
            }
        }
    }

    public void bindAnimation() {
        mAnimationListenerRotateStepInStep = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the animation on the card last passed to flip(ViewFlipper).
                mAnimatingView.clearAnimation();
                // Chain flips go on to the next card. Single flips after a correct tap release the
                // lock at once, while a wrong tap's first flip keeps it until the card is flipped
                // back.
                if (!mAnimationIsSingle)
                    flip();
                else if (mAnimationChangeStatus) {
                    mAnimInProgress = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Adds two completion listeners for the parent's mPlayer. The usual one only resets the
     * player. The repeater resets it and then plays the current target word, so the yes sound or a
     * wrong word's sound is followed by the word still to be found.
     */
    @Override
    protected void initMediaPlayer() {
        super.initMediaPlayer();

        mMediaCompleteUsualListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mPlayer.reset();
            }
        };

        mMediaCompleteRepeaterListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mPlayer.reset();
                playSound();
            }
        };
    }

    @Override
    public void onStop() {
        // Cancels both timers and shows the start animation while the fragment is not visible.
        super.onStop();
        resetTimer();
    }

    @Override
    public void onResume() {
        // Restarts the countdown from its beginning after a return, unless cards are still
        // turning.
        super.onResume();
        if (!mAnimInProgress)
            startTimer();
    }

    /**
     * Picks the 4:3 layout set or the other one by screen aspect ratio; both map round index 0 to
     * 4 onto layouts with 2 to 6 cards, and any other index yields null.
     */
    public ViewGroup getLevel(int pos) {
        if (DeviceChecker.is4to3AspectRatio(getResources().getDisplayMetrics()))
            return getLevel43(pos);
        else
            return getLevel169(pos);
    }

    public ViewGroup getLevel169(int pos) {
        ViewGroup vg = null;
        LayoutInflater la = getActivity().getLayoutInflater();

        switch (pos) {
            case 0:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard_2, null, false);
                break;
            case 1:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard_3, null, false);
                break;
            case 2:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard_4, null, false);
                break;
            case 3:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard_5, null, false);
                break;
            case 4:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard_6, null, false);
                break;
        }
        return vg;
    }

    public ViewGroup getLevel43(int pos) {
        ViewGroup vg = null;
        LayoutInflater la = getActivity().getLayoutInflater();
        switch (pos) {
            case 0:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard43_2, null, false);
                break;
            case 1:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard43_3, null, false);
                break;
            case 2:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard43_4, null, false);
                break;
            case 3:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard43_5, null, false);
                break;
            case 4:
                vg = (ViewGroup) la.inflate(R.layout.partial_game_hard43_6, null, false);
                break;
        }
        return vg;
    }

    /**
     * Counts ViewFlipper cards at any depth below vg, using the same depth-first walk as
     * fullfillImageCollection; the children of a flipper are not searched.
     */
    public int countImages(ViewGroup vg) {
        int count = 0;
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof ViewFlipper)
                count++;
            else if (vg.getChildAt(i) instanceof ViewGroup) {
                count = count + countImages((ViewGroup) vg.getChildAt(i));
            }
        }
        return count;
    }

    /**
     * Appends flippers in depth-first child order; that order defines each card's index, which
     * mWord, the entry animation names and onClick tags all rely on.
     */
    public void fullfillImageCollection(ViewGroup vg, List<ViewFlipper> list) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof ViewFlipper)
                list.add((ViewFlipper) vg.getChildAt(i));
            else if (vg.getChildAt(i) instanceof ViewGroup) {
                fullfillImageCollection((ViewGroup) vg.getChildAt(i), list);
            }
        }
    }

    /**
     * Replaces the game with a ScoreResultFragment that receives the final score, the hard game's
     * title, the category name and the marker "games".
     */
    public void showResult() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ScoreResultFragment scoreResultFrag = new ScoreResultFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("scores", mScores);
        bundle.putString("title", getActivity().getString(R.string.game_level_hard_fullname));
        bundle.putString("category_name", mCategory.getName());
        bundle.putString("activity", "games");
        scoreResultFrag.setArguments(bundle);

        ft.replace(R.id.frag_content, scoreResultFrag);
        ft.commit();
    }

    /**
     * The play button replays the current word; any other view is a card, whose first child's tag
     * must hold its card index as text, because that number is compared with the wanted word and
     * also picks the card to flip.
     */
    @Override
    public void onClick(View v) {
        Logger.i();
        try {
            int selectedVal;
            if (v.getId() != R.id.iv_quizzes_play) {
                if (mRunNewWord) {
                    Logger.v("loading new level is in progress");
                    return;
                }
                resetTimer();
                // The countdown is reset even when the tap is then ignored because cards are still
                // turning.
                selectedVal = Integer.parseInt(((ViewFlipper) v).getChildAt(0).getTag().toString());
                Logger.v("Selected val = " + selectedVal);

                // Keeps mWordOrder[mWordPos] within the array if a tap arrives after the round's
                // positions are used up.
                if (mWordPos >= mWordOrder.length) {
                    Logger.i("new level probably was loaded");
                    return;
                }

                if (selectedVal == mWordOrder[mWordPos]) {
                    correctChoice(selectedVal);
                } else {
                    inCorrectChoice(selectedVal);
                    // The wrong word plays and the card turns back at 4 s, so the timer is pushed
                    // back to its start state at 0.2 s and then every second up to 6.2 s. This
                    // cancels any timer another posted task starts in that window, and the
                    // countdown restarts at 7 s.
                    for (int i = 0; i < 7; i++) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetTimer();
                            }
                        }, i * 1000 + 200);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTimer();
                        }
                    }, 7000);
                }
            } else {
                playSound();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Round progress is decided before mWordPos moves. With three cards, the first correct tap at
     * position 0 sees 0 + 2 < 3 and queues the next word, while the second at position 1 ends the
     * round. A round therefore asks one word fewer than it has cards, and a two-card round ends
     * after one hit.
     */
    private void correctChoice(final int pos) throws Exception {
        Logger.v("Selected correct picture");
        if (!mAnimInProgress) {
            mRunNewWord = false;
            setToPlayer(mActivity.getTalkFilesData().getYesNo().getYesSound());
            if (mWordPos + 2 < mWord.length) {
                // mWordPos is incremented below before start, so when the yes sound ends the
                // repeater plays the next wanted word.
                mPlayer.setOnCompletionListener(mMediaCompleteRepeaterListener);
                // Holds the timer in its start state with resets from 0.2 s to 4.2 s, then
                // restarts the countdown at 5 s.
                for (int i = 0; i < 5; i++) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetTimer();
                        }
                    }, i * 1000 + 200);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTimer();
                    }
                }, 5000);
            } else {
                mRunNewWord = true;
                mPlayer.setOnCompletionListener(mMediaCompleteUsualListener);
            }
            mCorrectAnswers++;
            mWordPos++;
            mPlayer.start();
            // A correct answer adds 10 points.
            mScores += 10;
            updateScores();
            setCorrectScoreViewSignal();
            Logger.v("Correct answers " + mCorrectAnswers + "/" + mCategory.getWordsCount() + ", scores " + mScores);
            Logger.v("runneword " + mRunNewWord);

            mAnimationIsSingle = true;
            mAnimationChangeStatus = true;
            // The correct card stays turned; when the round is over, the next round loads 2.5 s
            // later.
            if (mRunNewWord) {
                flip(mImageViews.get(pos));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadLevel(mLevel++);
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                }, 2500);
            } else {
                flip(mImageViews.get(pos));
            }
        } else {
            Logger.v("Animation is in process");
        }
    }

    /**
     * Plays the sound of the wrongly tapped picture's word, which the repeater follows with the
     * wanted word, and takes off 5 points.
     */
    private void inCorrectChoice(int pos) throws Exception {
        Logger.v("Selected incorrect picture");
        if (!mAnimInProgress) {
            mRunNewWord = false;
            setToPlayer(mWord[pos].getSound(mActivity));
            mPlayer.setOnCompletionListener(mMediaCompleteRepeaterListener);
            // A wrong tap on the round's last asked word also ends the round: with three cards at
            // position 1, 1 + 2 >= 3, so the next round loads after 2.5 s without crediting the
            // word.
            if (mWordPos + 2 >= mWord.length) {
                mRunNewWord = true;
            }
            mPlayer.start();
            // Scores only move by +10 and -5, so the total stays a multiple of 5 and this test
            // keeps it from going below zero: 5 drops to 0, and 0 stays 0.
            if (mScores > 4)
                mScores -= 5;
            updateScores();
            setIncorrectScoreViewSignal();

            mAnimationIsSingle = true;
            mAnimationChangeStatus = false;
            if (mRunNewWord) {
                flip(mImageViews.get(pos));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadLevel(mLevel++);
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                }, 2500);
            } else {
                flip(mImageViews.get(pos));
                // After 4 s the card flips back; mAnimationChangeStatus is set first so the
                // listener clears mAnimInProgress when that flip ends, which lets taps through
                // again.
                final ViewFlipper flipperView = mImageViews.get(pos);
                // Turn the wrongly chosen card back after a while
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mAnimationChangeStatus = true;
                            AnimationFactory.flipTransition(flipperView, AnimationFactory.FlipDirection.LEFT_RIGHT,
                                    null, mAnimationListenerRotateStepInStep, 250);
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    }
                }, 4000);
            }
        } else {
            Logger.v("The animation is in progress");
        }
    }

    private void updateScores() {
        Logger.v(String.valueOf(mScores));
        mTvGameScore.setText(String.valueOf(mScores));
    }

    /**
     * Plays the word at mWordOrder[mWordPos] with the usual listener, so it plays once without
     * repeating; any exception is only logged.
     */
    public void playSound() {
        Logger.v("start playing voice");
        try {
            setToPlayer(mWord[mWordOrder[mWordPos]].getSound(mActivity));
            mPlayer.setOnCompletionListener(mMediaCompleteUsualListener);
            mPlayer.start();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Blinks the score box green three times: green at 0.3, 0.9 and 1.5 s, and back to the plain
     * box at 0.6, 1.2 and 1.8 s.
     */
    private void setCorrectScoreViewSignal() {
        for (int i = 0; i < 3; i++) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.score_box_green);
                }
            }, ((i * 6) + 3) * 100);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.scorebox);
                }
            }, ((i * 6) + 6) * 100);
        }
    }

    /**
     * Uses the same three-blink timing as the correct signal, but with score_box_red as the
     * highlight.
     */
    private void setIncorrectScoreViewSignal() {
        for (int i = 0; i < 3; i++) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.score_box_red);

                }
            }, ((i * 6) + 3) * 100);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    mTvGameScore.setBackgroundResource(R.drawable.scorebox);

                }
            }, ((i * 6) + 6) * 100);
        }
    }
}

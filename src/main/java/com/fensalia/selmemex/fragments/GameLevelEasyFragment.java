/*
 * Runs a picture-to-word round game. In each round four pictures appear one by one, each saying
 * its word; then the cards are shuffled and the player must tap the picture for a spoken target
 * word. onViewCreated picks the category from the intent and an order of its words, initCards
 * builds the card views, and loadWords fills them. nextImage chains the card reveals through media
 * completion callbacks, and shuffleViewFlippers reorders the cards and unlocks taps. Taps go
 * through onClick to correctChoice or inCorrectChoice, whose feedback sounds start the next round
 * by calling initCards and then loadWords, in that order because loadWords writes into the views
 * initCards looks up.
 */
package com.fensalia.selmemex.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.DefaultActivity;
import com.fensalia.selmemex.data.Category;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.Standart;
import com.tekle.oss.android.animation.AnimationFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * All sounds go through the single inherited mPlayer, so each step sets its completion listener
 * before start; the listener set last decides what runs after the current sound ends.
 */
public class GameLevelEasyFragment extends MediaSupportFragment implements View.OnClickListener {
    private Animation mAnimationIn;
    private Animation mAnimationOut;

    private Animation.AnimationListener mAnimationListener;
    private MediaPlayer.OnCompletionListener mMediaCompleteListener;

    private ViewFlipper mVfLeftBottom;
    private ViewFlipper mVfLeftTop;
    private ViewFlipper mVfRightBottom;
    private ViewFlipper mVfRightTop;
    private ImageView mIvImageLeftBottom;
    private ImageView mIvImageLeftTop;
    private ImageView mIvImageRightBottom;
    private ImageView mIvImageRightTop;
    private ImageView mIvPlay;
    private ViewFlipper mAnimatingView;
    /**
     * Slot in mImageViews of the next card nextImage will reveal; reset to 0 each round, and
     * reaching 4 ends the reveal sequence.
     */
    private int mAnimatingViewPos;

    private TextView mTvGameScore;
    private FrameLayout mFlGameContent;

    private DefaultActivity mActivity;

    /**
     * Index in mWord (0 to 3) of the word the player must find this round; drawn at random in
     * loadWords and compared against the tapped card's tag in onClick.
     */
    private int mWordPos = -1;
    /**
     * Order in which the category's words become the target, read at index mCorrectAnswers.
     */
    private int[] wordsOrder;
    private Category mCategory;
    /**
     * The four words of the current round; index k is first drawn on the card at mImageViews slot
     * k.
     */
    private Word[] mWord;
    private int[] mCardsShuffleIndexes = new int[4];

    /**
     * Cards already judged this round, keyed by mImageViews.get(word index) rather than by the
     * tapped view, so each word is judged at most once; playNoSound reads its size to end the
     * round after three wrong picks.
     */
    private Set<ViewFlipper> mImageClicks = new HashSet<>();
    private SparseArray<Point> mImagesViewsPos;
    private SparseArray<String> mImagesViewsChangePlaces;
    private List<ViewFlipper> mImageViews;
    private List<Integer> mShuffleOrder;
    /**
     * Set when the reveal sequence passes its last card, so a late run of mMediaCompleteListener
     * does not start another reveal.
     */
    private boolean mIsCardsLoaded = false;
    /**
     * Once true, inCorrectChoice ignores further taps until loadWords clears it for the next
     * round.
     */
    private boolean mIsCorrectChoice;

    /**
     * Gains 5 per right pick and loses 1 per wrong pick, never dropping below 0.
     */
    private int mScores = 0;
    /**
     * Counts rounds started, since loadWords increments it whatever the answer; it also indexes
     * wordsOrder, and loadWords checks it against the category's word count before reading that
     * array.
     */
    private int mCorrectAnswers = 0;
    /**
     * Blocks card taps from the start of the reveal in nextImage until 500 ms after the shuffle
     * begins.
     */
    private boolean mAnimInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_easy,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = (DefaultActivity) getActivity();

        // The category index comes from the "category_pos" intent extra, defaulting to -1 when the
        // extra is absent.
        mCategory = Category.parse(mActivity.getTalkFilesData().getCategory(
                getActivity().getIntent().getIntExtra("category_pos", -1)));

        // Sized to the category's word count; loadWords takes wordsOrder[mCorrectAnswers] as each
        // round's target word.
        wordsOrder = Standart.getRandomArray(mCategory.getWordsCount());

        initMediaPlayer();

        mFlGameContent = (FrameLayout) getView().findViewById(R.id.fl_game_content);
        mTvGameScore = (TextView) getView().findViewById(R.id.tv_game_score);

        // initCards must run first: it finds the card views and builds mImageViews, which
        // loadWords then fills and reveals.
        try {
            initCards();
            loadWords();
            updateScores();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    private void initCards() {
        Logger.v();

        for(int i = 0; i < mCardsShuffleIndexes.length; i++) {
            mCardsShuffleIndexes[i] = i;
        }

        Standart.shuffleArray(mCardsShuffleIndexes);

        // Each call rebuilds the card layout from scratch, so the cards come back with their
        // layout tags and faces, dropping the previous round's shuffle and check or cross marks.
        mFlGameContent.removeAllViewsInLayout();
        final LinearLayout llCards = getCardsLayout();

        mFlGameContent.addView(llCards);

        int[] location = new int[2];
        llCards.getLocationOnScreen(location);

        Logger.v("x = " + location[0] + "; y = " + location[1]);

        mIvPlay = (ImageView) getView().findViewById(R.id.iv_quizzes_play);
        Logger.v("play " + mIvPlay);

        // Every listener and view field below is rebound to the freshly inflated cards, replacing
        // the previous round's references.
        try {
            bindAnimation();
            mVfLeftBottom = (ViewFlipper) getView().findViewById(R.id.vf_quizzes_image_left_bottom);
            mVfLeftBottom.setOnClickListener(this);
            mVfLeftTop = (ViewFlipper) getView().findViewById(R.id.vf_quizzes_image_left_top);
            mVfLeftTop.setOnClickListener(this);
            mVfRightBottom = (ViewFlipper) getView().findViewById(R.id.vf_quizzes_image_right_bottom);
            mVfRightBottom.setOnClickListener(this);
            mVfRightTop = (ViewFlipper) getView().findViewById(R.id.vf_quizzes_image_right_top);
            mVfRightTop.setOnClickListener(this);
            mIvImageLeftBottom = (ImageView) getView().findViewById(R.id.iv_quizzes_image_left_bottom);
            mIvImageLeftTop = (ImageView) getView().findViewById(R.id.iv_quizzes_image_left_top);
            mIvImageRightBottom = (ImageView) getView().findViewById(R.id.iv_quizzes_image_right_bottom);
            mIvImageRightTop = (ImageView) getView().findViewById(R.id.iv_quizzes_image_right_top);
            mIvPlay.setOnClickListener(this);
            initCollection();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Uses the 4:3 card layout when DeviceChecker reports a 4:3 screen, and the default layout
     * otherwise.
     */
    private LinearLayout getCardsLayout() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        if(DeviceChecker.is4to3AspectRatio(getActivity())) {
            return (LinearLayout) inflater.inflate(R.layout.partial_game_easy43, null, false);
        } else {
            return (LinearLayout) inflater.inflate(R.layout.partial_game_easy, null, false);
        }
    }

    /**
     * Replaces the game in frag_content with ScoreResultFragment, passing the final score, the
     * game's title, the category name and the "games" activity key.
     */
    public void showResult() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ScoreResultFragment fragment = new ScoreResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("scores", mScores);
        bundle.putString("title", getActivity().getString(R.string.game_level_easy_fullname));
        bundle.putString("category_name", mCategory.getName());
        bundle.putString("activity", "games");
        fragment.setArguments(bundle);
        ft.replace(R.id.frag_content, fragment);
        ft.commit();
    }

    public void loadWords() throws Exception {
        // Every word of the category has had its round.
        if(mCorrectAnswers >= mCategory.getWordsCount()) {
            showResult();
            return;
        }

        Standart.shuffleArray(mCardsShuffleIndexes);

        Random r = new Random();
        // The target slot is drawn from 0 to 3 and passed to getRandomWords with this round's word
        // from wordsOrder; onClick later treats the card tagged with this index as the right
        // answer.
        mWordPos = r.nextInt(4);
        mWord = mCategory.getRandomWords(4, wordsOrder[mCorrectAnswers], mWordPos);
        Logger.v("loading word " + wordsOrder[mCorrectAnswers] + "; mPosition " + mWordPos);

        // Tablets get getPicture and other devices getPictureForPhone; indexes 0 to 3 go to left
        // top, left bottom, right top and right bottom, the same order as mImageViews.
        if(DeviceChecker.isTablet(getActivity())) {
            mIvImageLeftTop.setImageBitmap(mWord[0].getPicture(getActivity()));
            mIvImageLeftBottom.setImageBitmap(mWord[1].getPicture(getActivity()));
            mIvImageRightTop.setImageBitmap(mWord[2].getPicture(getActivity()));
            mIvImageRightBottom.setImageBitmap(mWord[3].getPicture(getActivity()));
        } else {
            mIvImageLeftTop.setImageBitmap(mWord[0].getPictureForPhone(getActivity()));
            mIvImageLeftBottom.setImageBitmap(mWord[1].getPictureForPhone(getActivity()));
            mIvImageRightTop.setImageBitmap(mWord[2].getPictureForPhone(getActivity()));
            mIvImageRightBottom.setImageBitmap(mWord[3].getPictureForPhone(getActivity()));
        }

        // Resets per-round state before the reveal: no card judged, reveal from the first slot,
        // cards not yet loaded, no correct pick yet.
        mImageClicks.clear();
        mAnimatingViewPos = 0;
        mIsCardsLoaded = false;
        mIsCorrectChoice = false;
        // Incremented as the round starts, so for a 5-word category the fifth call plays the last
        // round and the sixth call, seeing 5 >= 5, shows the result.
        mCorrectAnswers++;

        // Cards start hidden so nextImage can show them one at a time as each slides in.
        setCardInvisible();
        nextImage();
    }

    public void setCardInvisible() {
        for(ViewFlipper imageView : mImageViews) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This order (left top, left bottom, right top, right bottom) is the index order shared by
     * mWord, the card tags and the switch in flipViewFlippers; changing it here alone would pair
     * pictures with the wrong words.
     */
    public void initCollection() {
        mImageViews = new ArrayList<>();
        mImageViews.add(mVfLeftTop);
        mImageViews.add(mVfLeftBottom);
        mImageViews.add(mVfRightTop);
        mImageViews.add(mVfRightBottom);

        mImagesViewsPos = new SparseArray<>();
        mImagesViewsPos.put(mIvImageLeftTop.getId(), new Point(0, 0));
        mImagesViewsPos.put(mIvImageLeftBottom.getId(), new Point(0, 0));
        mImagesViewsPos.put(mIvImageRightTop.getId(), new Point(0, 0));
        mImagesViewsPos.put(mIvImageRightBottom.getId(), new Point(0, 0));

        mImagesViewsChangePlaces = new SparseArray<>();
        mImagesViewsChangePlaces.put(mIvImageLeftTop.getId(), String.valueOf(0));
        mImagesViewsChangePlaces.put(mIvImageLeftBottom.getId(), String.valueOf(1));
        mImagesViewsChangePlaces.put(mIvImageRightTop.getId(), String.valueOf(2));
        mImagesViewsChangePlaces.put(mIvImageRightBottom.getId(), String.valueOf(3));
    }

    /**
     * Plays the "no" sound after a wrong pick. When it ends, three judged cards mean only the
     * right one is left, so a new round starts without points. Otherwise the target word is spoken
     * again as a hint, with the completion listener cleared so nothing follows.
     */
    public void playNoSound() throws Exception {
        setToPlayer(mActivity.getTalkFilesData().getYesNo().getNoSound());
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(mImageClicks.size() >= 3) {
                    try {
                        initCards();
                        loadWords();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        setToPlayer(mWord[mWordPos].getSound(getActivity()));
                        mPlayer.setOnCompletionListener(null);
                        mPlayer.start();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }
        });

        mPlayer.start();
    }

    /**
     * Plays the "yes" sound after a right pick and, when it ends, starts the next round by
     * rebuilding the cards and then loading new words.
     */
    public void playYesSound() throws Exception{
        setToPlayer(mActivity.getTalkFilesData().getYesNo().getYesSound());
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    initCards();
                    loadWords();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });

        mPlayer.start();
    }

    /**
     * Builds the 750 ms reveal animation and the completion listener that drives the reveal chain.
     * When a card's word sound ends, the listener resets the player, clears the card's animation
     * and reveals the next card unless the cards are already loaded.
     */
    public void bindAnimation() {
        mAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
            }
        };

        mMediaCompleteListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.reset();
                mAnimatingView.setAnimation(null);
                if(!mIsCardsLoaded) {
                    nextImage();
                }
            }
        };

        mAnimationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.game_easy_animation_in);
        mAnimationIn.setDuration(750);
        mAnimationIn.setAnimationListener(mAnimationListener);

        mAnimationOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        mAnimationOut.setDuration(350);
        mAnimationOut.setAnimationListener(mAnimationListener);
    }

    /**
     * Reveals one card per call: it makes the card visible, starts the slide-in and speaks the
     * card's word, and mMediaCompleteListener calls back here when the sound ends. A card without
     * a tag is skipped by calling straight back in. The fifth call waits 300 ms, marks the cards
     * loaded and shuffles them.
     */
    public void nextImage() {
        Logger.v("next image " + mAnimatingViewPos);

        // Set on every call so taps stay blocked throughout the reveal; only shuffleViewFlippers
        // clears it.
        mAnimInProgress = true;

        if(mAnimatingViewPos == mImageViews.size()) {
            // Posted on the last revealed card, which serves only as a handler for the 300 ms
            // delay.
            mAnimatingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsCardsLoaded = true;
                    try {
                        shuffleViewFlippers();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }, 300);
            return;
        }

        mAnimatingView = mImageViews.get(mAnimatingViewPos);

        mAnimatingView.setVisibility(View.VISIBLE);
        mAnimatingView.startAnimation(mAnimationIn);

        if(mAnimatingViewPos < mImageViews.size()) {
            mAnimatingViewPos++;
        }

        if(mAnimatingView.getTag() != null) {
            // The tag is a string holding the card's word index into mWord.
            Word word = mWord[Integer.parseInt((String)mAnimatingView.getTag())];

            try {
                setToPlayer(word.getSound(getActivity()));
                mPlayer.setOnCompletionListener(mMediaCompleteListener);
                mPlayer.start();
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            nextImage();
        }
    }

    /**
     * The play button repeats the target word at any time, while card taps are ignored during the
     * reveal and shuffle.
     */
    @Override
    public void onClick(View view) {
        Logger.i();
        try {
            if(view.getId() == R.id.iv_quizzes_play) {
                playSoundAndSetTranslation();
            } else {
                if(!mAnimInProgress) {
                    // viewNum is the word index in the tapped card's tag after the shuffle, not
                    // its screen slot. For example, a left top card tagged "2" gives viewNum 2,
                    // and mShuffleOrder.get(2) later leads back to that left top card.
                    int viewNum = Integer.parseInt((String)view.getTag());
                    ViewFlipper imageView = mImageViews.get(viewNum);
                    if(viewNum == mWordPos) {
                        correctChoice(viewNum, imageView);
                    } else {
                        inCorrectChoice(viewNum, imageView);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Sets the flag that makes inCorrectChoice ignore taps; correctChoice schedules it 500 ms
     * after a right pick.
     */
    private void runNewWord() {
        mIsCorrectChoice = true;
    }

    /**
     * Speaks the picked word and then chains to playYesSound, which starts the next round.
     * Meanwhile it adds 5 points, blinks the score green and flips the picked card to show a check
     * mark on child 0.
     */
    private void correctChoice(int position, final ViewFlipper right) throws Exception{
        Logger.v("Selected correct picture");
        if(!mAnimInProgress && !mImageClicks.contains(right)) {
            // mShuffleOrder maps the word index back to the slot now showing that word, which is
            // the card that was tapped.
            final ViewFlipper translated = mImageViews.get(mShuffleOrder.get(position));
            setToPlayer(mWord[position].getSound(getActivity()));
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        playYesSound();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
            mPlayer.start();
            // Set at once, so a wrong tap during the feedback sounds cannot take points away.
            mIsCorrectChoice = true;
            Logger.v("Correct answers " + mCorrectAnswers + "/" + mCategory.getWordsCount() + ", scores " + mScores);
            mScores += 5;
            updateScores();
            setCorrectScoreViewSignal();
            ((ImageView) translated.getChildAt(0)).setImageResource(R.drawable.check);
            ((ImageView) translated.getChildAt(0)).setBackgroundResource(android.R.color.transparent);
            AnimationFactory.flipTransition(translated, AnimationFactory.FlipDirection.LEFT_RIGHT, null, null, 250);

            mImageClicks.add(right);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runNewWord();
                }
            }, 500);
        } else {
            Logger.v("Selected already clicked");
        }
    }

    /**
     * Speaks the picked word and then chains to playNoSound. The card is marked judged before
     * anything plays; the score drops by 1 unless already 0, the score box blinks red, and the
     * card flips to a cross on child 0.
     */
    private void inCorrectChoice(int position, final ViewFlipper wrong) throws Exception {
        Logger.v("Selected incorrect picture");
        if(!mAnimInProgress && !mImageClicks.contains(wrong) && !mIsCorrectChoice) {
            final ViewFlipper translated = mImageViews.get(mShuffleOrder.get(position));
            mImageClicks.add(wrong);
            setToPlayer(mWord[position].getSound(getActivity()));
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        playNoSound();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
            mPlayer.start();
            if(mScores > 0) {
                mScores--;
            }
            updateScores();
            setIncorrectScoreViewSignal();
            ((ImageView) translated.getChildAt(0)).setImageResource(R.drawable.close);
            ((ImageView) translated.getChildAt(0)).setBackgroundResource(android.R.color.transparent);
            AnimationFactory.flipTransition(translated, AnimationFactory.FlipDirection.LEFT_RIGHT, null, null, 250);
        } else {
            Logger.v("Selected already clicked");
        }
    }

    private void updateScores() {
        Logger.v("scores = "+ String.valueOf(mScores));
        mTvGameScore.setText(String.valueOf(mScores));
    }

    /**
     * Three green blinks: green at 300, 900 and 1500 ms and back to the plain box at 600, 1200 and
     * 1800 ms, each posted on a new Handler of the calling thread.
     */
    private void setCorrectScoreViewSignal() {
        for(int i = 0; i < 3; i++) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.score_box_green);
                }
            }, 300+i*600);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.scorebox);
                }
            }, 600+i*600);
        }
    }

    /**
     * Same timing as setCorrectScoreViewSignal, but with the red box.
     */
    private void setIncorrectScoreViewSignal() {
        for(int i = 0; i < 3; i++) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.score_box_red);
                }
            }, 300+i*600);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.scorebox);
                }
            }, 600+i*600);
        }
    }

    /**
     * Speaks the round's target word, mWord[mWordPos], and leaves whatever completion listener the
     * player already has.
     */
    public void playSoundAndSetTranslation() {
        Logger.v("start playing voice");
        try {
            setToPlayer(mWord[mWordPos].getSound(mActivity));
            mPlayer.start();
        } catch (Exception e) {
            Logger.e(e);
        }
        Logger.v();
    }

    /**
     * Shuffles the cards, unlocks taps 500 ms later, and speaks the target word at once so the
     * player knows what to look for.
     */
    private void shuffleViewFlippers() {
        int index = 0;
        flipViewFlippers(index);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimInProgress = false;
            }
        }, 500);

        playSoundAndSetTranslation();
    }

    /**
     * Gives each of the four slots a random word: slot i takes the tag slot target held and the
     * picture mWord[target]. Tag and picture agree only while each slot k enters holding tag k,
     * which the freshly inflated cards from initCards provide if their layout tags match their
     * slots.
     */
    private void flipViewFlippers(int index) {
        // With index 0 this is child 1, the face that receives the new picture.
        int childForFrontSide = (index + 1) % 2;
        // Filled below to map each word index to the slot that shows it after the shuffle.
        mShuffleOrder = new ArrayList<>();

        for(int i = 0; i < 4; i++) {
            mShuffleOrder.add(0);
        }

        for(int i = 0; i < 4; i++) {
            Logger.i("shuffle in " + mImageViews.get(i).getTag());
        }

        Logger.i("shuffle in " + String.valueOf(mWordPos));

        int[] targetPositions = new int[4];
        for(int i = 0; i < targetPositions.length; i++) {
            targetPositions[i] = i;
        }

        //targetPositions contains shuffled array

        Standart.shuffleArray(targetPositions);

        // Tags are copied first because the loop below overwrites slot tags while later iterations
        // still need the old ones.
        List<Object> wordTags = new ArrayList<>();

        for(int i = 0; i < 4; i++) {
            wordTags.add(mImageViews.get(i).getTag());
        }

        for(int i = 0; i < 4; i++) {
            //говорит на какую позицию встать в зависимости от текущего положения

            int target = targetPositions[i];

            // Example: targetPositions [2, 0, 3, 1] gives left top, left bottom, right top and
            // right bottom the tags 2, 0, 3 and 1, and mShuffleOrder becomes [1, 3, 0, 2], so word
            // 2 is found at slot 0.
            switch (i) {
                case 0:
                    mVfLeftTop.setTag(wordTags.get(target));
                    break;
                case 1:
                    mVfLeftBottom.setTag(wordTags.get(target));
                    break;
                case 2:
                    mVfRightTop.setTag(wordTags.get(target));
                    break;
                case 3:
                    mVfRightBottom.setTag(wordTags.get(target));
                    break;
            }

            //где находится после перестановки
            mShuffleOrder.set(target, i);

            //word[position] - слово с заданной позицией

            try {
                Bitmap newBitmap;
                if(DeviceChecker.isTablet(getActivity())) {
                    newBitmap = mWord[target].getPicture(getActivity());
                } else {
                    newBitmap = mWord[target].getPictureForPhone(getActivity());
                }
                ((ImageView) mImageViews.get(i).getChildAt(childForFrontSide)).setImageBitmap(newBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final ViewFlipper viewFlipper = mImageViews.get(i);

            // Three flips at 0, 120 and 240 ms, each lasting 100 ms; flipTransition advances to
            // the next child, so with two children the card ends on the face opposite its start,
            // which is the new picture for a card starting on child 0.
            AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, null, null, 100);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, null, null, 100);
                }
            }, 60 * 2);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, null, null, 100);
                }
            }, 60 * 4);
        }

        for(int i = 0; i < 4; i++) {
            Logger.i("shuffle out " + mImageViews.get(i).getTag());
        }

        Logger.i("shuffle out " + String.valueOf(mWordPos));
    }
}

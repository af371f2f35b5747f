/*
 * Runs a timed picture quiz: each round shows picture cards for random words of a category, speaks
 * one word, and the player taps the matching card. Rounds grow from 4 to 8 cards, and after the
 * last one the score goes to a result fragment. loadLevel builds each round: it inflates a layout,
 * binds pictures, shuffles the question order, animates the cards in, then after delays speaks the
 * prompt and starts the countdown. onClick sends taps to correctChoice or inCorrectChoice, which
 * change the score, play feedback and restart the countdown. The countdown swaps three frame
 * animations; if it runs out, the same round is reloaded.
 */
package com.fensalia.selmemex.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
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

/**
 * Callers pass mLevel++ to loadLevel, so mLevel holds the index one past the round on screen; the
 * countdown reload steps it back first so the same round is built again.
 */
public class GameLevelMediumFragment extends MediaSupportFragment implements View.OnClickListener {
	private DefaultActivity mActivity;
	private Category mCategory;
	/**
	 * Click lock: while true, taps on cards are ignored. It is cleared by delayed runnables, not
	 * by animation callbacks.
	 */
	private boolean mAnimInProgress = false;
	/**
	 * Words for the current round; index i matches card i in mImageViews.
	 */
	private Word[] mWord;
	/**
	 * Index into mWordOrder of the word currently being asked for.
	 */
	private int mWordPos;
	private int mCorrectAnswers = 0;
	/**
	 * Correct taps in the current round, compared against the card count to end the round.
	 */
	private int mCorrectAnswersForSlide = 0;
	private int mScores = 0;
	private int mWordActivePos = 0;
	/**
	 * Shuffled card indices giving the order in which words are asked; mWordOrder[mWordPos] is the
	 * expected answer.
	 */
	private int[] mWordOrder;
	/**
	 * Card flippers in layout traversal order; a card's position here must equal the integer tag
	 * on its first child, since taps look cards up by that tag.
	 */
	private List<ViewFlipper> mImageViews;
	private List<Integer> mImageClicks;
	private boolean mLevelFinished;
	private FrameLayout mContent;


	private int mLevel = 0;
	private ViewFlipper mAnimatingView;
	/**
	 * Next card nextImage will animate; it must be reset to 0 before each loadLevel, or no card
	 * gets its entry animation.
	 */
	private int mAnimatingViewPos;

	private Animation mAnimation;
	private boolean mAnimationIsSingle = false;
	private boolean mAnimationChangeStatus = false;


	private MediaPlayer.OnCompletionListener mMediaCompleteUsualListener;
	/**
	 * Resets the player and then speaks the current prompt again, so feedback sounds are followed
	 * by the word to find.
	 */
	private MediaPlayer.OnCompletionListener mMediaCompleteRepeaterListener;


	private ImageView mIvPlay;
	private TextView mTvGameScore;



	/**
	 * Starts the entry animation of one card and advances mAnimatingViewPos, so loadLevel calls it
	 * once per card. Taps are locked for 700 ms, just past the 650 ms animation.
	 */
	public void nextImage() {
		Logger.v("next image " + mAnimatingViewPos);
		mAnimInProgress = true;
		//last view
		if (mAnimatingViewPos == mImageViews.size()) {
			mAnimInProgress = false;
			return;
		}
		mAnimatingView = mImageViews.get(mAnimatingViewPos);

		Handler hndlr = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				mAnimInProgress = false;
			}
		};
		hndlr.postDelayed(runnable, 700);

		// Animation resources are named by card count minus 3 and card index; with 5 cards, card 2
		// loads game_medium_level2_card2.
		final int resId = getResources().getIdentifier(String.format("game_medium_level%d_card%d", mImageViews.size() - 3, mAnimatingViewPos), "anim", getActivity().getPackageName());
		mAnimation = AnimationUtils.loadAnimation(getActivity(), resId);

		mAnimation.setDuration(650);
		mAnimatingView.startAnimation(mAnimation);


		if (mAnimatingViewPos < mImageViews.size()) {
			mAnimatingViewPos++;
		}
	}


	/**
	 * Builds round `level` with level + 4 cards, so levels 0 to 4 give 4 to 8 cards. Level 5 means
	 * all rounds are done and shows the result instead.
	 */
	public void loadLevel(int level) throws Exception {
		// Initialize the image click holder(list)
		mImageClicks = new ArrayList<>();
		// For a given level it determines how many pic to show
		int picCount = level + 4;
		if (picCount == 9) {
			showResult();
			return;
		}

		// Stops any running countdown and shows the idle start animation while the new round is
		// set up.
		resetTimer();
		ViewGroup levelView = getLevel(level);
		mContent.removeAllViews();
		mContent.addView(levelView);
		mWordPos = 0;
		mCorrectAnswersForSlide = 0;
		// Order in which the pictures are asked for
		mWordOrder = new int[picCount];

		 // Generate the set of images/quizzes to show
		mWord = mCategory.getRandomWords(picCount);
		mImageViews = new ArrayList<>();
		mRunNewWord = false;
		mLevelFinished = false;
		// Collects the new layout's card flippers; the bind loop below relies on the layout
		// holding at least as many flippers as words.
		fullfillImageCollection(levelView, mImageViews);
		// Given the pictures selected, insert them into the correct imageviews
		for (int i = 0; i < mWord.length; i++) {
			// The first child of each flipper is the picture face; tablets get the larger bitmap.
			ImageView iv = (ImageView) mImageViews.get(i).getChildAt(0);
			if (DeviceChecker.isTablet(getActivity()))
				iv.setImageBitmap(mWord[i].getPicture(getActivity()));
			else
				iv.setImageBitmap(mWord[i].getPictureForPhone(getActivity()));
			mImageViews.get(i).setOnClickListener(this);
			
			// fill order container with pic positions
			mWordOrder[i] = i;
		}
		// Shuffle order, such that order can be used to access the word randomly
		Standart.shuffleArray(mWordOrder);

		mAnimationIsSingle = false;
		mAnimationChangeStatus = false;
		// One call per card, so each card's entry animation is started in turn.
		for (ViewFlipper imageView : mImageViews) {
			nextImage();
		}

		Handler hndlrVoice = new Handler();
		Runnable runnableVoice = new Runnable() {
			@Override
			public void run() {
				playSound();
			}
		};
		// The prompt is spoken 500 ms after the round appears, and the countdown starts at 2000
		// ms. startTimer skips the start if the fragment is no longer resumed.
		hndlrVoice.postDelayed(runnableVoice, 500);
		
		Handler hndlrTimer = new Handler();
		Runnable runnableTimer = new Runnable() {
			@Override
			public void run() {
				startTimer();
			}
		};
		hndlrTimer.postDelayed(runnableTimer, 2000);
	}
	
	/**
	 * Picks the 4:3 layouts or the wide ones from the display shape. Levels outside 0 to 4 get
	 * null from either variant.
	 */
	public ViewGroup getLevel(int level) {
		if (DeviceChecker.is4to3AspectRatio(getResources().getDisplayMetrics()))
			return getLevel43(level);
		else
			return getLevel169(level);
	}

	public ViewGroup getLevel169(int level) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup levelView = null;
		switch (level) {
			case 0:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium_4, null, false);
				break;
			case 1:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium_5, null, false);
				break;
			case 2:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium_6, null, false);
				break;
			case 3:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium_7, null, false);
				break;
			case 4:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium_8, null, false);
				break;
		}
		return levelView;
	}
	
	public ViewGroup getLevel43(int level) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup levelView = null;
		switch (level) {
			case 0:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium43_4, null, false);
				break;
			case 1:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium43_5, null, false);
				break;
			case 2:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium43_6, null, false);
				break;
			case 3:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium43_7, null, false);
				break;
			case 4:
				levelView = (ViewGroup) inflater.inflate(R.layout.partial_game_medium43_8, null, false);
				break;
		}
		return levelView;
	}

	/**
	 * Depth-first walk that appends every ViewFlipper in child order and descends into other view
	 * groups; the order it yields sets each card's index.
	 */
	public void fullfillImageCollection(ViewGroup levelView, List<ViewFlipper> imageViews) {
		for (int i = 0; i < levelView.getChildCount(); i++) {
			if (levelView.getChildAt(i) instanceof ViewFlipper) {
				imageViews.add((ViewFlipper) levelView.getChildAt(i));
			} else if (levelView.getChildAt(i) instanceof ViewGroup) {
				fullfillImageCollection((ViewGroup) levelView.getChildAt(i), imageViews);
			}
		}
	}
	
	/**
	 * Cancels both countdown timers, so no reload fires while the fragment is stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		resetTimer();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// While cards are still animating in, the countdown is left to the start that loadLevel
		// posted.
		if (!mAnimInProgress) {
			startTimer();
		}
	}

	// Play the sounds on button pressendly
	public void onClick(View v) {
		// The play button replays the prompt at any time; card taps are handled only until the
		// round is finished.
		Logger.i();
		try {
			if (v.getId() == R.id.iv_quizzes_play)
				playSound();
			else if (!mLevelFinished) {
				// When creating a new level, prevent any new clicks.
				if (mRunNewWord) {
					Logger.v("loading new level is in progress");
					return;
				}
				// Any card tap stops the countdown; the feedback paths start it again after 3 s.
				resetTimer();

				// Button select value = child 0 tag
				int value = Integer.parseInt(((ViewFlipper) v).getChildAt(0).getTag().toString());
				
				Logger.v("Selected val = " + value);
				// Guards against taps arriving after every question of the round has been used up.
				if (mWordPos >= mWordOrder.length) {
					Logger.i("new level probably was loaded");
					return;
				}
				
				if (value == mWordOrder[mWordPos]) {
					Logger.i("Flip " + String.valueOf(mWordOrder[mWordPos]));
					correctChoice(value);
				} else {
					inCorrectChoice(value);
				}
			}

			
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_medium, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mActivity = (DefaultActivity) getActivity();
		// The category index comes from the hosting activity's intent extra category_pos, with -1
		// when it is absent.
		mCategory = Category.parse(mActivity.getTalkFilesData().getCategory(getActivity().getIntent().getIntExtra("category_pos", -1)));
		
		initMediaPlayer();
		mIvPlay = (ImageView) getView().findViewById(R.id.iv_quizzes_play);
		mContent = (FrameLayout) getView().findViewById(R.id.fl_game_content);
		mIvPlay.setOnClickListener(this);

		mTvGameScore = (TextView) getView().findViewById(R.id.tv_game_score);


		// Must run before loadLevel, since resetTimer and startTimer use the image views and
		// drawables set up here.
		firstInitializationAnimatedImageViews();

		try {
			updateScores();
			// Loads round 0 and leaves mLevel at 1.
			loadLevel(mLevel++);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Frame delay in ms used from API 15 upward; older devices use the slower 260 ms.
	 */
	private static final int DELAY_BETWEEN_FRAMES_JB = 132;
	private static final int DELAY_BETWEEN_FRAMES_IC = 260;

	/**
	 * Loads the three countdown animations frame by frame from assets and attaches them to their
	 * image views, leaving only the start animation visible.
	 */
	private void firstInitializationAnimatedImageViews() {
		int delayBetweenFrames;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			delayBetweenFrames = DELAY_BETWEEN_FRAMES_JB;
		} else {
			delayBetweenFrames = DELAY_BETWEEN_FRAMES_IC;
		}

		ActivityManager am = (ActivityManager) this.getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Log.d("Total Memory size", Integer.toString(memoryClass));
		String resolution;
		// Devices with a memory class of at least 64 MB read frames from the high-resolution asset
		// folder.
		if (memoryClass >= 64) {
			resolution = SharedConstants.SUN_TIMER_HIGH_PATH;
		} else {
			resolution = SharedConstants.SUN_TIMER_LOW_PATH;
		}

		String[] anim_files_start = getResources().getStringArray(R.array.sun_timer_start_animation_list);
		String[] anim_files_timer = getResources().getStringArray(R.array.sun_timer_animation_list);
		String[] anim_files_end = getResources().getStringArray(R.array.sun_timer_end_animation_list);

		mIvRainbowStart = (ImageView) getView().findViewById(R.id.iv_rainbow_start);

		try {
			// Start and end animations loop; the timer animation plays once, so its last frame
			// stays shown until the end animation takes over.
			mAnimationDrawableRainbowStart = new AnimationDrawable();
			mAnimationDrawableRainbowStart.setOneShot(false);
			mAnimationDrawableRainbowTimer = new AnimationDrawable();
			mAnimationDrawableRainbowTimer.setOneShot(true);
			mAnimationDrawableRainbowEnd = new AnimationDrawable();
			mAnimationDrawableRainbowEnd.setOneShot(false);

			for (int i=0; i < anim_files_start.length; i++)
			{
				// Asset path is the resolution folder prefix followed by the frame file name from
				// the string array.
				InputStream frame = getActivity().getAssets().open(resolution + anim_files_start[i]);
				mAnimationDrawableRainbowStart.addFrame(Drawable.createFromStream(frame, null),delayBetweenFrames);
				frame.close();
			}
			mIvRainbowStart.setBackgroundDrawable(mAnimationDrawableRainbowStart);
			mAnimationDrawableRainbowStart.start();

			for (int i=0; i < anim_files_timer.length; i++)
			{
				InputStream frame = getActivity().getAssets().open(resolution + anim_files_timer[i]);
				mAnimationDrawableRainbowTimer.addFrame(Drawable.createFromStream(frame, null),delayBetweenFrames);
				frame.close();
			}

			for (int i=0; i < anim_files_end.length; i++)
			{
				InputStream frame = getActivity().getAssets().open(resolution + anim_files_end[i]);
				mAnimationDrawableRainbowEnd.addFrame(Drawable.createFromStream(frame, null),delayBetweenFrames);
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

	private Timer mRepeatingTimer;
	private Timer mFinishTimer;
	private Handler mRepeatingHandler;
	private Handler mFinishTimerHandler;

	private AnimationDrawable mAnimationDrawableRainbowStart;
	private AnimationDrawable mAnimationDrawableRainbowTimer;
	private AnimationDrawable mAnimationDrawableRainbowEnd;

	private ImageView mIvRainbowStart;
	private ImageView mIvRainbowTimer;
	private ImageView mIvRainbowEnd;

	private boolean mRunNewWord;


	/**
	 * Returns the countdown to idle: cancels both pending timers and shows the looping start
	 * animation.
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
	 * Begins a countdown: shows the one-shot timer animation, then schedules the end animation at
	 * 9.9 s and a round reload at 12.7 s.
	 */
	private void startTimer() {
		// Starts posted before onStop arrive here too; onResume starts the countdown again.
		if (!isResumed())
			return;
		// Cancelling first keeps only one pair of pending timers when startTimer is called
		// repeatedly.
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
	 * Timer tasks run on a background thread, so they post message 1 to a Handler to change views
	 * on the thread that created it.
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
	 * When this fires, 2.8 s after the end animation, the same round is rebuilt with new random
	 * words and the start animation is shown again.
	 */
	private void setRepeatingTimer() {
		 mRepeatingHandler = new Handler() {
			 @Override
			 public void handleMessage(Message msg) {
				 if (msg.what == 1) {
					 try {
						 // Undoes the earlier post-increment so loadLevel(mLevel++) rebuilds the
						 // current round; with mLevel 3 the call loads round 2 and leaves 3.
						 if (mLevel > -1) {
							 mLevel--;
						 }
						 mAnimatingViewPos = 0;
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
		}, 12700);
	}
	
	
	/**
	 * This will replace the current fragment with result display fragment
	 */
	public void showResult() {
		// Passes the score, game title, category name and the tag "games" to the result fragment,
		// which replaces this one in frag_content.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        ScoreResultFragment frag = new ScoreResultFragment();
        // send points and category
        Bundle args = new Bundle();
        args.putInt("scores", mScores);
        args.putString("title", getActivity().getString(R.string.game_level_medium_fullname));
        args.putString("category_name", mCategory.getName());
        args.putString("activity", "games");
        frag.setArguments(args);
        ft.replace(R.id.frag_content, frag);
        ft.commit();
	}

	@Override
	protected void initMediaPlayer() {
		super.initMediaPlayer();

		// Plain completion: resetting puts the player back to its idle state after each sound.
		mMediaCompleteUsualListener = new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayer.reset();
			}
		};

		mMediaCompleteRepeaterListener= new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayer.reset();
				playSound();
			}
		};

	}

	/**
	 * Setting different resolution for images
	 * 
	 */
	public void changeDensity(float density) {
		// Overwrites the shared display metrics in place; density 2 gives xdpi, ydpi and
		// densityDpi of 2 × 160 = 320.
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		metrics.density = density;
		metrics.xdpi = density * DisplayMetrics.DENSITY_DEFAULT;
		metrics.ydpi = metrics.xdpi;
		metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);

		resources.updateConfiguration(null, null);
	}

	// Determine if answer is correct, if so, update overal correctness score.
	// If all correct, do something special.
	private void correctChoice(final int val) throws Exception {
		Logger.v("Selected correct picture");
		if (!mAnimInProgress) { // if not animating, allow button clicking
			Logger.v("Selected correct picture _ 2");
			mImageClicks.add(mImageViews.get(val).getId());
			mAnimInProgress = true;	// set the flag to disable other clicks
			// From here mWordPos points at the next word, which playSound uses for the next
			// prompt.
			mWordActivePos++;		// advance word list to the next position

			mWordPos++;
			mCorrectAnswersForSlide++;
			mScores += 5;
			updateScores();
			setCorrectScoreViewSignal();
			
			mCorrectAnswers++;
			// Signal screen effects, e.g., animations: front to back, etc.
			AnimationFactory.flipTransition(mImageViews.get(val), AnimationFactory.FlipDirection.LEFT_RIGHT, null, null, 250);

			// After showing animation for new screen, set the position active again.
			mImageViews.get(val).postDelayed(new Runnable() {
				@Override
				public void run() {
					mImageViews.get(val).setVisibility(View.INVISIBLE);
					mAnimInProgress = false;	// set the flag to re-enable button clicking			
				}
			}, 1500);

			setToPlayer(mActivity.getTalkFilesData().getYesNo().getYesSound());
			mPlayer.setOnCompletionListener(mMediaCompleteUsualListener);
			mPlayer.start();
			// Show all correct
			if (mCorrectAnswersForSlide == (mImageViews.size() - 1)) {
				mLevelFinished = true;
				for (int i=0; i < mImageViews.size(); i++) {
					mImageViews.get(i).clearAnimation();
				}

				// The next round loads 2 s later; mLevelFinished blocks card taps until then.
				Handler loadHandler = new Handler();
				Runnable loadLevel = new Runnable() {
					@Override
					public void run() {
						try {
							mAnimatingViewPos = 0;
							loadLevel(mLevel++);
						} catch (Exception e) {
							Logger.e(e);
						}
					}
				};
				loadHandler.postDelayed(loadLevel, 2000);
				
				Logger.v("Correct answers " + mCorrectAnswers + "/" + mCategory.getWordsCount() + ", scores " + mScores);
			// Prompt user to continue trying.
			} else {	
				// The yes sound with the repeater listener is followed by the next prompt word.
				setToPlayer(mActivity.getTalkFilesData().getYesNo().getYesSound());
				mPlayer.setOnCompletionListener(mMediaCompleteRepeaterListener);
				mPlayer.start();

				// Seven resets at 200 to 1700 ms keep the idle animation shown while feedback
				// plays, and the countdown restarts at 3000 ms.
				for (int i = 0; i < 7; i++) {
					Handler hndlrTimer = new Handler();
					Runnable runnableTimer = new Runnable() {
						@Override
						public void run() {
							resetTimer();
						}
					};
					hndlrTimer.postDelayed(runnableTimer, (250 * i) + 200);
				}

				Handler hndlrNewTimer = new Handler();
				Runnable runnableNewTimer = new Runnable() {
					@Override
					public void run() {
						startTimer();
					}
				};
				hndlrNewTimer.postDelayed(runnableNewTimer, 3000);

			}
		} else {
			Logger.v("Selected already clicked");

		}
	}
	
	/**
	 * Handles a tap on a wrong card: speaks that card's word, followed by the prompt through the
	 * repeater listener, and takes one point without going below 0.
	 */
	private void inCorrectChoice(int val) throws Exception {
		Logger.v("Selected incorrect picture");
		// Wait for any animation to complete
		
		if (!mAnimInProgress) {
			mAnimInProgress = true;
			setToPlayer(mWord[val].getSound(mActivity));
			mPlayer.setOnCompletionListener(mMediaCompleteRepeaterListener);
			mPlayer.start();
			if (mScores > 0) {
				mScores--;
			}
			updateScores();
			setIncorrectScoreViewSignal();

			Handler hndlr = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					mAnimInProgress = false;
				}
			};
			// Taps are locked for 800 ms.
			hndlr.postDelayed(runnable, 800);

			// Resets run every 350 ms from 200 ms to 2300 ms, before the countdown restarts at
			// 3000 ms.
			for (int i = 0; i < 7; i++) {
				Handler hndlrTimer = new Handler();
				Runnable runnableTimer = new Runnable() {
					@Override
					public void run() {
						resetTimer();
					}
				};
				hndlrTimer.postDelayed(runnableTimer, (350 * i) + 200);
			}

			Handler hndlrNewTimer = new Handler();
			Runnable runnableNewTimer = new Runnable() {
				@Override
				public void run() {
					startTimer();
				}
			};
			hndlrNewTimer.postDelayed(runnableNewTimer, 3000);

		} else {
			Logger.v("Animation is in progress");
		}		
	}


	/**
	 * Speaks the word at the current question position; mWordPos must be within range, otherwise
	 * the exception is only logged.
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
	
	private void updateScores() {
		Logger.v("scores = " + String.valueOf(mScores));
		mTvGameScore.setText(String.valueOf(mScores));
	}

	/**
	 * Blinks the score box green three times: green at 300, 900 and 1500 ms, back to normal at
	 * 600, 1200 and 1800 ms.
	 */
	private void setCorrectScoreViewSignal() {
		for (int i = 0; i < 3; i++) {
			Handler hndlrNewTimer1 = new Handler();
			Runnable runnableNewTimer1 = new Runnable() {
				@Override
				public void run() {
					mTvGameScore.setBackgroundResource(R.drawable.score_box_green);
				}
			};
			hndlrNewTimer1.postDelayed(runnableNewTimer1, (3 + 6 * i) * 100);

			Handler hndlrNewTimer2 = new Handler();
			Runnable runnableNewTimer2 = new Runnable() {
				@Override
				public void run() {
					mTvGameScore.setBackgroundResource(R.drawable.scorebox);
				}
			};
			hndlrNewTimer2.postDelayed(runnableNewTimer2, (6 + 6 * i) * 100);
		}
	}
	
	/**
	 * Same three-blink timing as the correct signal, using the red box.
	 */
	private void setIncorrectScoreViewSignal() {
		for (int i = 0; i < 3; i++) {
			Handler hndlrNewTimer1 = new Handler();
			Runnable runnableNewTimer1 = new Runnable() {
				@Override
				public void run() {
					mTvGameScore.setBackgroundResource(R.drawable.score_box_red);
				}
			};
			hndlrNewTimer1.postDelayed(runnableNewTimer1, (3 + 6 * i) * 100);

			Handler hndlrNewTimer2 = new Handler();
			Runnable runnableNewTimer2 = new Runnable() {
				@Override
				public void run() {
					mTvGameScore.setBackgroundResource(R.drawable.scorebox);
				}
			};
			hndlrNewTimer2.postDelayed(runnableNewTimer2, (6 + 6 * i) * 100);
		}
	}
	
}

/*
 * Shows a board of four quiz images over a rendering surface and lets the user tap an image, or
 * drag it into a drop zone where it shrinks toward a point; either way the image's index is
 * reported to an IngestionListener. Touch handling and the GestureDetector only set flags and the
 * shared position mMoveViewX/mMoveViewY. onLayout draws every frame by placing views by hand, and
 * while a motion lasts it posts another requestLayout after 5 ms. Only one image can move at a
 * time because all four share that position. Callers supply the listener, speed and completion
 * threshold, start with showTutorial or newRoundInit, and switch overlays with removeSplash and
 * showScoreResult.
 */
package com.fensalia.selmemex.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.IngestionListener;
import com.fensalia.selmemex.utils.Logger;

import org.andengine.opengl.view.RenderSurfaceView;

/**
 * Children are placed by hand in onLayout. The mOnLayout* flags pick which sections of a pass run,
 * always in this order: recompute the grid, step the tutorial, snap all images home, then the
 * per-image drag, return and ingestion steps. Because the moving image's step comes last, its
 * placement overrides its home placement in the same pass.
 */
public class QuizzesListeningView extends FrameLayout {
    private Context mContext;
    private TutorialAnimation mTutorialAnimation;
    private LayoutInflater mLayoutInflater;
    private View mLayoutView;

    /**
     * Hand pointer shown only during the tutorial; it is laid out at the same corner as the
     * top-right image and moves with it.
     */
    private ImageView mIvHand;
    /**
     * The four tiles, each pairing an ImageView with its own animation flags; the ids 0 to 3 given
     * in the constructor are what the listener's eat receives.
     */
    private QuizImageView mIvLeftTop;
    private QuizImageView mIvLeftBottom;
    private QuizImageView mIvRightTop;
    private QuizImageView mIvRightBottom;

    /**
     * Resting corner of each tile, recomputed only in passes where mOnLayoutCalculateParams is
     * set. A drag starts from these points, and the return animation heads back to them.
     */
    private int mIvLeftTopX;
    private int mIvLeftTopY;
    private int mIvRightTopX;
    private int mIvRightTopY;
    private int mIvLeftBottomX;
    private int mIvLeftBottomY;
    private int mIvRightBottomX;
    private int mIvRightBottomY;
    /**
     * Tile size shared by all four tiles, read from the top-left image's layout params and reduced
     * on 4:3 screens in onFinishInflate.
     */
    private int mIvHeight;
    private int mIvWidth;
    private int mLayoutWidth;
    private int mLayoutHeight;
    /**
     * Left edge of the grid and the gap between tiles; the gap is also the top offset of the first
     * row and the spacing of the score overlay.
     */
    private int mLayoutMargin;
    private int mIvBetweenPadding;
    private int mFirstInitialisationCount;
    /**
     * Becomes true once a scroll step exceeds 0.75 px. It separates a tap from a drag, and only a
     * drag can reach a drop zone.
     */
    private boolean mMoveDetected;

    /**
     * Current corner of whichever tile is animating. Drag, return, ingestion and tutorial all
     * write this one pair, which is why a drag starts only when every tile is inactive.
     */
    private int mMoveViewX;
    private int mMoveViewY;
    private int mDiffPosX;
    private int mDiffPosY;
    /**
     * Vertical offset from the ingestion point recorded on the first ingestion frame; it is the
     * denominator of the shrink factor.
     */
    private int mFirstDiffPosY;
    /**
     * Fraction of the remaining distance to the ingestion point covered per frame; for example,
     * 0.25 moves a tile 100 px when it is 400 px away.
     */
    private float mIngestionSpeed;
    /**
     * Raised by checkAndEatAndRequestLayout so that the next ingestion frame records
     * mFirstDiffPosY before it moves the tile.
     */
    private boolean mFirstOnLayoutIngestion;

    private IngestionListener mIngestionListener;
    /**
     * Ratio of the current vertical offset to the first one, so it is 1 on the first frame and
     * falls toward 0 as the tile nears the point.
     */
    private float mIngestionScaleFactor;

    /**
     * Point the tiles shrink toward: half the render view's width across, and half its height
     * above the bottom of the layout.
     */
    private int mIngestionX;
    private int mIngestionY;
    private int mAndEngineLayoutWidth;
    /**
     * Multiplier of mIvBetweenPadding that gives the stop distance; ingestion ends once both axis
     * distances are within padding times this value.
     */
    private float mIngestionCompletedFrame;

    private RenderSurfaceView mAndEngineView;
    private LinearLayout mSplashLayout;
    private LinearLayout mScoreResultLayout;
    private ImageView mIvQuizzesPlay;
    private TextView mTvGameScore;

    /**
     * Set in onSizeChanged, where a square view counts as portrait. It picks the grid formulas,
     * the overlay corner and which drop zone eats.
     */
    private boolean isPortrait;
    private int mAndEngineLayoutHeight;
    private int mAndEngineLeftPadding;
    /**
     * While true, touch-down starts no drag and a tap eats nothing. showTutorial sets it, and only
     * setEatInProgress clears it.
     */
    private boolean mEatInProgress;
    /**
     * Each flag makes the next onLayout run one section. mOnLayoutCalculateParams clears itself
     * after one pass and mOnLayoutTutorial clears when the path ends. Nothing in this class clears
     * mOnLayoutFirstInitialisation, so once set, every later pass snaps the tiles home.
     */
    private boolean mOnLayoutCalculateParams;
    private boolean mOnLayoutTutorial;
    private boolean mOnLayoutFirstInitialisation;

    /**
     * Fed every event from onTouchEvent; its listener turns scrolls into tile motion and drop-zone
     * checks.
     */
    private final GestureDetector mGestureDetector;

    /**
     * Builds the tiles with ids 0 to 3 and inflates the board without a parent. The result is
     * attached and its views looked up only in onFinishInflate, so until then no tile has an
     * ImageView.
     */
    public QuizzesListeningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mIvLeftTop = new QuizImageView(0);
        mIvLeftBottom = new QuizImageView(1);
        mIvRightTop = new QuizImageView(2);
        mIvRightBottom = new QuizImageView(3);
        mTutorialAnimation = new TutorialAnimation();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutView = mLayoutInflater.inflate(R.layout.quizzes_listening_view, null);
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mLayoutView);
        mIvHand = (ImageView) mLayoutView.findViewById(R.id.iv_quizzes_image_hand);
        mIvRightTop.iv = (ImageView) mLayoutView.findViewById(R.id.iv_quizzes_image_right_top);
        mIvLeftTop.iv = (ImageView) mLayoutView.findViewById(R.id.iv_quizzes_image_left_top);
        mIvRightBottom.iv = (ImageView) mLayoutView.findViewById(R.id.iv_quizzes_image_right_bottom);
        mIvLeftBottom.iv = (ImageView) mLayoutView.findViewById(R.id.iv_quizzes_image_left_bottom);
        mIvQuizzesPlay = (ImageView) mLayoutView.findViewById(R.id.iv_quizzes_play);
        mTvGameScore = (TextView) mLayoutView.findViewById(R.id.tv_game_score);
        // Called on this view rather than the inflated child; it searches the whole hierarchy,
        // including the child attached just above.
        mAndEngineView = (RenderSurfaceView) findViewById(R.id.andengine_view);
        mSplashLayout = (LinearLayout) mLayoutView.findViewById(R.id.splash_layout);
        mSplashLayout.setVisibility(View.VISIBLE);
        mScoreResultLayout = (LinearLayout) mLayoutView.findViewById(R.id.score_result_layout);
        mScoreResultLayout.setVisibility(View.INVISIBLE);

        mIvHeight = mIvLeftTop.iv.getLayoutParams().height;
        mIvWidth = mIvLeftTop.iv.getLayoutParams().width;
        // Layout-param sizes are in pixels. A 20% cut shrinks, for example, 400 to 400 - 80 = 320,
        // and the int cast drops any fraction.
        if (DeviceChecker.is4to3AspectRatio(getResources().getDisplayMetrics())) {
            mIvHeight -= (int) (mIvHeight * 0.2f);
            mIvWidth -= (int) (mIvWidth * 0.2f);
        }

        // Emptied and refilled in a fixed order because later FrameLayout children draw above
        // earlier ones. The tiles sit over the play icon and score, the top-left tile over the
        // other tiles, and the hand, splash and score result above all of them.
        FrameLayout frameContent = (FrameLayout) mLayoutView.findViewById(R.id.frame_content);
        frameContent.removeAllViews();
        frameContent.addView(mIvQuizzesPlay);
        frameContent.addView(mTvGameScore);
        frameContent.addView(mIvLeftBottom.iv);
        frameContent.addView(mIvRightBottom.iv);
        frameContent.addView(mIvRightTop.iv);
        frameContent.addView(mIvLeftTop.iv);
        frameContent.addView(mIvHand);
        frameContent.addView(mSplashLayout);
        frameContent.addView(mScoreResultLayout);
    }

    /**
     * Runs a scripted drag of the top-right tile down and to the left as a demonstration. The grid
     * is computed now and again at 750 ms, once the hand is visible. At 1500 ms the per-frame
     * tutorial path starts in onLayout, and it calls newRoundInit when it finishes.
     */
    public void showTutorial() {
        mEatInProgress = true;
        mIvHand.setPadding((int) (mIvWidth * 0.3f), (int) (mIvWidth * 0.5f), (int) (mIvWidth * 0.3f), 0);
        mIvRightTop.iv.setVisibility(VISIBLE);
        // View alpha exists only from API 11, so on older devices the tile stays fully opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mIvRightTop.iv.setAlpha(0.5f);
        }
        mOnLayoutCalculateParams = true;
        // requestLayout on the child also marks this parent for layout, so this view's onLayout
        // runs and sees the flag.
        mLayoutView.requestLayout();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mIvHand.setVisibility(VISIBLE);
                mOnLayoutCalculateParams = true;
                mLayoutView.requestLayout();
            }
        }, 750);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mOnLayoutTutorial = true;
                QuizzesListeningView.this.requestLayout();
            }
        }, 1500);
    }

    /**
     * Marks all tiles uneaten and hides them, then shows them at 500, 1000, 1500 and 2000 ms in
     * the order top-left, bottom-left, top-right, bottom-right. The home snap it requests uses
     * positions from an earlier pass with mOnLayoutCalculateParams set.
     */
    public void newRoundInit() {
        mIvLeftTop.isIngestion = mIvRightTop.isIngestion = mIvLeftBottom.isIngestion = mIvRightBottom.isIngestion = false;
        mIvLeftTop.iv.setVisibility(INVISIBLE);
        mIvLeftBottom.iv.setVisibility(INVISIBLE);
        mIvRightTop.iv.setVisibility(INVISIBLE);
        mIvRightBottom.iv.setVisibility(INVISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIvLeftTop.iv.setVisibility(VISIBLE);
            }
        }, 500);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIvLeftBottom.iv.setVisibility(VISIBLE);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIvRightTop.iv.setVisibility(VISIBLE);
            }
        }, 1500);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIvRightBottom.iv.setVisibility(VISIBLE);
            }
        }, 2000);
        mOnLayoutFirstInitialisation = true;
        mLayoutView.requestLayout();
    }

    public void removeSplash() {
        mSplashLayout.setVisibility(INVISIBLE);
    }

    public void showScoreResult() {
        // Gives the render surface zero-sized layout params so it collapses on the next layout
        // before the score overlay appears.
        mAndEngineView.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        mScoreResultLayout.setVisibility(VISIBLE);
    }

    public void setMoveDetected(boolean moveDetected) {
        mMoveDetected = moveDetected;
    }

    public boolean getMoveDetected() {
        return mMoveDetected;
    }

    /**
     * Returning false lets events reach children first; onTouchEvent here receives them only when
     * no child consumes them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Logger.d("onInterceptTouchEvent " + event);
        return false;
    }

    /**
     * Down only selects a tile, onScroll moves it, and up chooses between tap-eat and return.
     * Returning true keeps the rest of the gesture coming here after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The strict bounds in the hit tests keep the four regions disjoint even when the gap
            // is zero, so at most one tile is picked. Eaten tiles are invisible and are skipped.
            if (!mEatInProgress && mIvLeftTop.isInactive() && mIvRightTop.isInactive() && mIvLeftBottom.isInactive()
                    && mIvRightBottom.isInactive()) {
                // Each gesture starts as a tap until onScroll sees movement.
                mMoveDetected = false;
                if (isLeftTopIv(x, y) && !mIvLeftTop.isIngestion) {
                    mIvLeftTop.onLayoutMoveIv = true;
                    mMoveViewX = mIvLeftTopX;
                    mMoveViewY = mIvLeftTopY;
                }
                if (isRightTopIv(x, y) && !mIvRightTop.isIngestion) {
                    mIvRightTop.onLayoutMoveIv = true;
                    mMoveViewX = mIvRightTopX;
                    mMoveViewY = mIvRightTopY;
                }
                if (isLeftBottomIv(x, y) && !mIvLeftBottom.isIngestion) {
                    mIvLeftBottom.onLayoutMoveIv = true;
                    mMoveViewX = mIvLeftBottomX;
                    mMoveViewY = mIvLeftBottomY;
                }
                if (isRightBottomIv(x, y) && !mIvRightBottom.isIngestion) {
                    mIvRightBottom.onLayoutMoveIv = true;
                    mMoveViewX = mIvRightBottomX;
                    mMoveViewY = mIvRightBottomY;
                }
            }
        }
        // A tap eats the pressed tile at once through checkAndEat, with no animation, and clears
        // its move flag, so checkAndRequestLayout then skips it. A tile that was dragged but not
        // dropped in a zone still has its move flag and switches to the return animation.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!mMoveDetected && !mEatInProgress) {
                mOnLayoutFirstInitialisation = true;
                mIvLeftTop.checkAndEat();
                mIvLeftBottom.checkAndEat();
                mIvRightTop.checkAndEat();
                mIvRightBottom.checkAndEat();
            }
            mIvLeftTop.checkAndRequestLayout();
            mIvRightTop.checkAndRequestLayout();
            mIvLeftBottom.checkAndRequestLayout();
            mIvRightBottom.checkAndRequestLayout();
        }
        return true;
    }

    public void setEatInProgress(boolean eatInProgress) {
        mEatInProgress = eatInProgress;
    }

    public void setIngestionSpeed(float ingestionSpeed) {
        mIngestionSpeed = ingestionSpeed;
    }

    public void setIngestionCompletedFrame(float ingestionCompletedFrame) {
        mIngestionCompletedFrame = ingestionCompletedFrame;
    }

    /**
     * Landscape drop zone: the left 20% of the render view's width across the full height, for
     * example x below 100 when the width is 500.
     */
    private int getMonsterBorderWidth() {
        return (int) (mAndEngineLayoutWidth * 0.2f);
    }

    private int getMonsterBorderHeight() {
        return mLayoutHeight;
    }

    public void setMyListener(IngestionListener ingestionListener) {
        mIngestionListener = ingestionListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, 1080 by 1920 gives portrait and 1920 by 1080 gives landscape.
        if (w > h) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }
        Log.d("SelmeMex", "onSizeChanged:" + String.format("%d,%d,%d,%d", w, h, oldw, oldh));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super first places children by FrameLayout rules; the sections below then overwrite the
        // positions of the tiles, hand and overlays with direct layout calls. The params block
        // uses r and b as the width and height.
        super.onLayout(changed, l, t, r, b);
        if (mOnLayoutCalculateParams) {
            mLayoutWidth = r;
            mLayoutHeight = b;
            if (isPortrait) {
                // Two tiles side by side. For example, width 1080 and tile 400 give (1080 - 800) /
                // 2.4 = 116 and a gap of 46; a result below 20 is raised to 30.
                mLayoutMargin = (int) ((mLayoutWidth - 2 * mIvWidth) / 2.4f);
                if (mLayoutMargin < 20) {
                    mLayoutMargin = 30;
                }
                mIvBetweenPadding = (int) (mLayoutMargin * 0.4f);
            } else {
                // One tile's width centred. For example, width 1920 and tile 400 give a margin of
                // 760 and a gap of int(22.8) = 22.
                mLayoutMargin = (int) ((mLayoutWidth - 1.0f * mIvWidth) / 2.0f);
                mIvBetweenPadding = (int) (mLayoutMargin * 0.03);
            }
            // Grid from margin and gap. With the portrait numbers above, the left x is 116, the
            // right x is 116 + 46 + 400 = 562, the top y is 46, and the bottom y is 46 + 46 + tile
            // height.
            mIvLeftTopX = getLeftIvX();
            mIvLeftTopY = getTopIvY();
            mIvRightTopX = getRightIvX();
            mIvRightTopY = getTopIvY();
            mIvLeftBottomX = getLeftIvX();
            mIvLeftBottomY = getBottomIvY();
            mIvRightBottomX = getRightIvX();
            mIvRightBottomY = getBottomIvY();

            if (isPortrait) {
                // Portrait puts the score at the bottom-right corner, inset by the gap, with the
                // play icon above it and centred over the score's width by half the width
                // difference.
                mTvGameScore.layout(r - mTvGameScore.getLayoutParams().width - mIvBetweenPadding, (int) (b
                        - mTvGameScore.getLayoutParams().height - 0.75f * mIvBetweenPadding), r - mIvBetweenPadding, (int) (b - 0.75f
                        * mIvBetweenPadding));
                mIvQuizzesPlay.layout(
                        r - mTvGameScore.getLayoutParams().width
                        - mIvBetweenPadding
                        + (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2,
                        (int) (b - mTvGameScore.getLayoutParams().height - 1.25f * mIvBetweenPadding - mIvQuizzesPlay.getLayoutParams().height),
                        r
                        - mIvBetweenPadding
                        - (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2,
                        (int) (b - mTvGameScore.getLayoutParams().height - 1.25f
                        * mIvBetweenPadding));
            } else {
                // Landscape puts the play icon at the top-left with the score below it, using the
                // same centring offset.
                mIvQuizzesPlay.layout(
                        l
                        + mIvBetweenPadding
                        + (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2, (int) (t + 0.75f
                                * mIvBetweenPadding),
                        l
                        + mIvQuizzesPlay.getLayoutParams().width
                        + mIvBetweenPadding
                        + (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2, (int) (t
                                + mIvQuizzesPlay.getLayoutParams().height + 0.75f
                                * mIvBetweenPadding));
                mTvGameScore.layout(l + mIvBetweenPadding, (int) (t + mIvQuizzesPlay.getLayoutParams().height + 1.25f * mIvBetweenPadding), l
                        + mIvBetweenPadding + mTvGameScore.getLayoutParams().width
                        + (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2, (int) (t
                                + mIvQuizzesPlay.getLayoutParams().height
                                + 1.25f * mIvBetweenPadding + mTvGameScore.getLayoutParams().height));
            }

            // Uses the render view's declared layout params, not its measured size. For example,
            // width 400, height 600 and layout height 1800 give an ingestion point of (200, 1500).
            mAndEngineLayoutHeight = mAndEngineView.getLayoutParams().height;
            mAndEngineLayoutWidth = mAndEngineView.getLayoutParams().width;
            mIngestionX = (int) (mAndEngineLayoutWidth - 0.5f * mAndEngineLayoutWidth);
            mIngestionY = (int) (mLayoutHeight - 0.5f * mAndEngineLayoutHeight);
            // The tutorial ends one tile height plus 10% above the bottom. initSteps splits the
            // travel from the top-right home into 85 steps. For example, x 562 with a render width
            // of 400 gives (562 - 140) / 85 = 4 px left per frame.
            mTutorialAnimation.animationEndY = (int) (mLayoutHeight - mIvHeight * 1.1f);
            mTutorialAnimation.initSteps((int) (mIvRightTopX - 0.35f * mAndEngineLayoutWidth), mTutorialAnimation.animationEndY
                    - mIvRightTopY);

            // Every recompute also puts the top-right tile and the hand back at the top-right
            // home, the starting point of the tutorial path.
            mOnLayoutCalculateParams = false;
            mMoveViewX = mIvRightTopX;
            mMoveViewY = mIvRightTopY;
            mIvRightTop.iv.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvHeight);
            mIvHand.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvWidth);
        }
        if (mOnLayoutTutorial) {
            // Moves the tile and hand one step per pass and posts the next pass after 5 ms. With a
            // step of 17 from y 46, y reaches 1508 after 86 frames when the end is 1500.
            if (mMoveViewY < mTutorialAnimation.animationEndY) {
                mMoveViewY += mTutorialAnimation.animationStepY;
                mMoveViewX -= mTutorialAnimation.animationStepX;
                mIvRightTop.iv.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvHeight);
                mIvHand.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvWidth);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuizzesListeningView.this.requestLayout();
                    }
                }, 5);
            } else {
                // At the end of the path the hand is hidden, full opacity is restored, and the
                // first round starts.
                mIvHand.setVisibility(INVISIBLE);
                mOnLayoutTutorial = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mIvRightTop.iv.setAlpha(1f);
                }
                newRoundInit();
            }
        }

        if (mOnLayoutFirstInitialisation) {
            // Puts all four tiles at their cached homes and redraws the overlays. A tile that is
            // moving is overwritten by its own step below in the same pass.
            mFirstInitialisationCount++;
            mIvLeftTop.iv.layout(mIvLeftTopX, mIvLeftTopY, mIvLeftTopX + mIvWidth, mIvLeftTopY + mIvHeight);
            mIvRightTop.iv.layout(mIvRightTopX, mIvRightTopY, mIvRightTopX + mIvWidth, mIvRightTopY + mIvHeight);
            mIvLeftBottom.iv.layout(mIvLeftBottomX, mIvLeftBottomY, mIvLeftBottomX + mIvWidth, mIvLeftBottomY + mIvHeight);
            mIvRightBottom.iv.layout(mIvRightBottomX, mIvRightBottomY, mIvRightBottomX + mIvWidth, mIvRightBottomY + mIvHeight);

            if (isPortrait) {
                mTvGameScore.layout(r - mTvGameScore.getLayoutParams().width - mIvBetweenPadding, (int) (b
                        - mTvGameScore.getLayoutParams().height - 0.75f * mIvBetweenPadding), r - mIvBetweenPadding, (int) (b - 0.75f
                        * mIvBetweenPadding));
                mIvQuizzesPlay.layout(
                        r - mTvGameScore.getLayoutParams().width
                        - mIvBetweenPadding
                        + (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2,
                        (int) (b - mTvGameScore.getLayoutParams().height - 1.25f * mIvBetweenPadding - mIvQuizzesPlay.getLayoutParams().height),
                        r
                        - mIvBetweenPadding
                        - (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2,
                        (int) (b - mTvGameScore.getLayoutParams().height - 1.25f
                        * mIvBetweenPadding));
            } else {
                mIvQuizzesPlay.layout(
                        l
                        + mIvBetweenPadding
                        + (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2, (int) (t + 0.75f
                                * mIvBetweenPadding),
                        l
                        + mIvQuizzesPlay.getLayoutParams().width
                        + mIvBetweenPadding
                        + (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2, (int) (t
                                + mIvQuizzesPlay.getLayoutParams().height + 0.75f
                                * mIvBetweenPadding));
                mTvGameScore.layout(l + mIvBetweenPadding, (int) (t + mIvQuizzesPlay.getLayoutParams().height + 1.25f * mIvBetweenPadding), l
                        + mIvBetweenPadding + mTvGameScore.getLayoutParams().width
                        + (mTvGameScore.getLayoutParams().width - mIvQuizzesPlay.getLayoutParams().width) / 2, (int) (t
                                + mIvQuizzesPlay.getLayoutParams().height
                                + 1.25f * mIvBetweenPadding + mTvGameScore.getLayoutParams().height));

            }
        }

        // checkOnLayoutMoveBack and checkOnLayoutIngestion use the top-left home and the shared
        // fields, so the top-left tile uses them. The other three tiles run the same return and
        // ingestion steps inline with their own homes.
        mIvLeftTop.checkOnLayoutMove();
        mIvLeftTop.checkOnLayoutMoveBack();
        mIvLeftTop.checkOnLayoutIngestion();

        mIvRightTop.checkOnLayoutMove();
        if (mIvRightTop.onLayoutMoveBackIv) {
            // The return animation halves the distance each frame and stops within 2 px. For
            // example, x 300 heading to 100 goes through 200, 150, 125, 112, 106, 103 and 101,
            // then stops.
            if (Math.abs(mMoveViewX - mIvRightTopX) <= 2 && Math.abs(mMoveViewY - mIvRightTopY) <= 2) {
                mIvRightTop.onLayoutMoveBackIv = false;
            } else {
                mDiffPosX = mMoveViewX - mIvRightTopX;
                mMoveViewX = (int) (mMoveViewX - mDiffPosX * 0.5f);
                mDiffPosY = mMoveViewY - mIvRightTopY;
                mMoveViewY = (int) (mMoveViewY - mDiffPosY * 0.5f);
                mIvRightTop.iv.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvHeight);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuizzesListeningView.this.requestLayout();
                    }
                }, 5);
            }
        }
        if (mIvRightTop.onLayoutIngestionIv) {
            // Keeps going while either axis is farther than the stop distance; each frame moves
            // mIngestionSpeed of the gap and scales the size by the vertical ratio measured before
            // that move.
            if (Math.abs(mMoveViewX - mIngestionX) > mIvBetweenPadding * mIngestionCompletedFrame
                    || Math.abs(mMoveViewY - mIngestionY) > mIvBetweenPadding * mIngestionCompletedFrame) {
                mDiffPosX = mMoveViewX - mIngestionX;
                mMoveViewX = (int) (mMoveViewX - mDiffPosX * mIngestionSpeed);
                // mFirstOnLayoutIngestion is set as the held image starts to be eaten, so the first
                // frame of each ingestion records the starting vertical offset used for scaling.
                if (mFirstOnLayoutIngestion) {
                    mFirstDiffPosY = mMoveViewY - mIngestionY;
                    mFirstOnLayoutIngestion = false;
                }
                mDiffPosY = mMoveViewY - mIngestionY;
                mMoveViewY = (int) (mMoveViewY - mDiffPosY * mIngestionSpeed);
                mIngestionScaleFactor = (float) mDiffPosY / (float) mFirstDiffPosY;
                mIvRightTop.iv.layout(mMoveViewX, mMoveViewY, (int) (mMoveViewX + mIvWidth * mIngestionScaleFactor),
                        (int) (mMoveViewY + mIvHeight * mIngestionScaleFactor));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuizzesListeningView.this.requestLayout();
                    }
                }, 5);
            } else {
                // When the tile arrives it is collapsed to zero size, hidden and marked eaten, so
                // touch-down skips it until newRoundInit.
                mIvRightTop.iv.layout(mMoveViewX, mMoveViewY, mMoveViewX, mMoveViewY);
                mIvRightTop.iv.setVisibility(INVISIBLE);
                mIvRightTop.onLayoutIngestionIv = false;
                mIvRightTop.isIngestion = true;
            }
        }

        mIvLeftBottom.checkOnLayoutMove();
        // Same halving return as the top-right tile, aimed at the bottom-left home.
        if (mIvLeftBottom.onLayoutMoveBackIv) {
            if (Math.abs(mMoveViewX - mIvLeftBottomX) <= 2 && Math.abs(mMoveViewY - mIvLeftBottomY) <= 2) {
                mIvLeftBottom.onLayoutMoveBackIv = false;
            } else {
                mDiffPosX = mMoveViewX - mIvLeftBottomX;
                mMoveViewX = (int) (mMoveViewX - mDiffPosX * 0.5f);
                mDiffPosY = mMoveViewY - mIvLeftBottomY;
                mMoveViewY = (int) (mMoveViewY - mDiffPosY * 0.5f);
                mIvLeftBottom.iv.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvHeight);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuizzesListeningView.this.requestLayout();
                    }
                }, 5);
            }
        }
        if (mIvLeftBottom.onLayoutIngestionIv) {
            if (Math.abs(mMoveViewX - mIngestionX) > mIvBetweenPadding * mIngestionCompletedFrame
                    || Math.abs(mMoveViewY - mIngestionY) > mIvBetweenPadding * mIngestionCompletedFrame) {
                mDiffPosX = mMoveViewX - mIngestionX;
                mMoveViewX = (int) (mMoveViewX - mDiffPosX * mIngestionSpeed);
                if (mFirstOnLayoutIngestion) {
                    mFirstDiffPosY = mMoveViewY - mIngestionY;
                    mFirstOnLayoutIngestion = false;
                }
                mDiffPosY = mMoveViewY - mIngestionY;
                mMoveViewY = (int) (mMoveViewY - mDiffPosY * mIngestionSpeed);
                mIngestionScaleFactor = (float) mDiffPosY / (float) mFirstDiffPosY;
                mIvLeftBottom.iv.layout(mMoveViewX, mMoveViewY, (int) (mMoveViewX + mIvWidth * mIngestionScaleFactor),
                        (int) (mMoveViewY + mIvHeight * mIngestionScaleFactor));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuizzesListeningView.this.requestLayout();
                    }
                }, 5);
            } else {
                mIvLeftBottom.iv.layout(mMoveViewX, mMoveViewY, mMoveViewX, mMoveViewY);
                mIvLeftBottom.iv.setVisibility(INVISIBLE);
                mIvLeftBottom.onLayoutIngestionIv = false;
                mIvLeftBottom.isIngestion = true;
            }
        }

        mIvRightBottom.checkOnLayoutMove();
        // Same halving return as the top-right tile, aimed at the bottom-right home.
        if (mIvRightBottom.onLayoutMoveBackIv) {
            if (Math.abs(mMoveViewX - mIvRightBottomX) <= 2 && Math.abs(mMoveViewY - mIvRightBottomY) <= 2) {
                mIvRightBottom.onLayoutMoveBackIv = false;
            } else {
                mDiffPosX = mMoveViewX - mIvRightBottomX;
                mMoveViewX = (int) (mMoveViewX - mDiffPosX * 0.5f);
                mDiffPosY = mMoveViewY - mIvRightBottomY;
                mMoveViewY = (int) (mMoveViewY - mDiffPosY * 0.5f);
                mIvRightBottom.iv.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvHeight);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuizzesListeningView.this.requestLayout();
                    }
                }, 5);
            }
        }
        if (mIvRightBottom.onLayoutIngestionIv) {
            if (Math.abs(mMoveViewX - mIngestionX) > mIvBetweenPadding * mIngestionCompletedFrame
                    || Math.abs(mMoveViewY - mIngestionY) > mIvBetweenPadding * mIngestionCompletedFrame) {
                mDiffPosX = mMoveViewX - mIngestionX;
                mMoveViewX = (int) (mMoveViewX - mDiffPosX * mIngestionSpeed);
                if (mFirstOnLayoutIngestion) {
                    mFirstDiffPosY = mMoveViewY - mIngestionY;
                    mFirstOnLayoutIngestion = false;
                }
                mDiffPosY = mMoveViewY - mIngestionY;
                mMoveViewY = (int) (mMoveViewY - mDiffPosY * mIngestionSpeed);
                mIngestionScaleFactor = (float) mDiffPosY / (float) mFirstDiffPosY;
                mIvRightBottom.iv.layout(mMoveViewX, mMoveViewY, (int) (mMoveViewX + mIvWidth * mIngestionScaleFactor),
                        (int) (mMoveViewY + mIvHeight * mIngestionScaleFactor));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QuizzesListeningView.this.requestLayout();
                    }
                }, 5);
            } else {
                mIvRightBottom.iv.layout(mMoveViewX, mMoveViewY, mMoveViewX, mMoveViewY);
                mIvRightBottom.iv.setVisibility(INVISIBLE);
                mIvRightBottom.onLayoutIngestionIv = false;
                mIvRightBottom.isIngestion = true;
            }
        }
    }

    /**
     * These getters recompute the grid from the current margin and gap rather than the cached home
     * fields; the hit tests use them.
     */
    private int getBottomIvY() {
        return getTopIvY() + mIvBetweenPadding + mIvHeight;
    }

    private int getTopIvY() {
        return mIvBetweenPadding;
    }

    private int getRightIvX() {
        return getLeftIvX() + mIvBetweenPadding + mIvWidth;
    }

    private int getLeftIvX() {
        return mLayoutMargin;
    }

    /**
     * Portrait drop line, one margin below the bottom row. For example, a bottom y of 492, tile
     * 400 and margin 116 give y above 1008.
     */
    private int getDragBorder() {
        return getBottomIvY() + mIvHeight + mLayoutMargin;
    }

    private boolean isLeftTopIv(int x, int y) {
        return isLeftIv(x) && isTopIv(y);
    }

    private boolean isRightTopIv(int x, int y) {
        return isRightIv(x) && isTopIv(y);
    }

    private boolean isLeftBottomIv(int x, int y) {
        return isLeftIv(x) && isBottomIv(y);
    }

    private boolean isRightBottomIv(int x, int y) {
        return isRightIv(x) && isBottomIv(y);
    }

    private boolean isLeftIv(int x) {
        return x > getLeftIvX() && x < getLeftIvX() + mIvWidth;
    }

    private boolean isRightIv(int x) {
        return x > getRightIvX() && x < getRightIvX() + mIvWidth;
    }

    private boolean isTopIv(int y) {
        return y > getTopIvY() && y < getTopIvY() + mIvHeight;
    }

    private boolean isBottomIv(int y) {
        return y > getBottomIvY() && y < getBottomIvY() + mIvHeight;
    }

    /**
     * Per-tile state. A tile starts idle, becomes moving on touch-down, and then either returns
     * home and goes idle again, or ingests and ends eaten. isInactive is true only when none of
     * the three motion flags is set.
     */
    private class QuizImageView {
        public final int id;
        public ImageView iv;
        public boolean isIngestion;
        public boolean onLayoutMoveIv;
        public int ivX;
        public int ivY;
        public boolean onLayoutMoveBackIv;
        public boolean onLayoutIngestionIv;

        public QuizImageView(int id) {
            this.id = id;
        }

        public boolean isInactive() {
            return !onLayoutMoveIv && !onLayoutMoveBackIv && !onLayoutIngestionIv;
        }

        /**
         * Tap path: eats without animation. setMyListener must have been called, since the
         * listener is called directly.
         */
        public void checkAndEat() {
            if (onLayoutMoveIv) {
                onLayoutMoveIv = false;
                isIngestion = true;
                mIngestionListener.eat(id);
            }
        }

        public void checkAndRequestLayout() {
            // The non-short-circuit & gives the same result as && for these boolean fields.
            if (onLayoutMoveIv & !onLayoutMoveBackIv & !onLayoutIngestionIv) {
                onLayoutMoveIv = false;
                onLayoutMoveBackIv = true;
                requestLayout();
            }
        }

        /**
         * Drop path: replaces moving with ingesting, raises mFirstOnLayoutIngestion so the first
         * frame records the start offset, notifies the listener and starts the frames.
         */
        public void checkAndEatAndRequestLayout() {
            if (onLayoutMoveIv) {
                mFirstOnLayoutIngestion = true;
                onLayoutIngestionIv = true;
                onLayoutMoveBackIv = false;
                onLayoutMoveIv = false;
                mIngestionListener.eat(id);
                requestLayout();
            }
        }

        public void layout() {
            iv.layout(ivX, ivY, ivX + mIvWidth, ivY + mIvHeight);
        }

        /**
         * While dragging, the tile simply follows the shared position that onScroll updates.
         */
        public void checkOnLayoutMove() {
            if (onLayoutMoveIv) {
                iv.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvHeight);
            }
        }

        public void checkOnLayoutMoveBack() {
            // Compares against the top-left home, whichever tile calls it.
            if (onLayoutMoveBackIv) {
                if (Math.abs(mMoveViewX - mIvLeftTopX) <= 2 && Math.abs(mMoveViewY - mIvLeftTopY) <= 2) {
                    onLayoutMoveBackIv = false;
                } else {
                    mDiffPosX = mMoveViewX - mIvLeftTopX;
                    mMoveViewX = (int) (mMoveViewX - mDiffPosX * 0.5f);
                    mDiffPosY = mMoveViewY - mIvLeftTopY;
                    mMoveViewY = (int) (mMoveViewY - mDiffPosY * 0.5f);
                    iv.layout(mMoveViewX, mMoveViewY, mMoveViewX + mIvWidth, mMoveViewY + mIvHeight);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QuizzesListeningView.this.requestLayout();
                        }
                    }, 5);
                }
            }
        }

        public void checkOnLayoutIngestion() {
            if (onLayoutIngestionIv) {
                if (Math.abs(mMoveViewX - mIngestionX) > mIvBetweenPadding * mIngestionCompletedFrame
                        || Math.abs(mMoveViewY - mIngestionY) > mIvBetweenPadding * mIngestionCompletedFrame) {
                    mDiffPosX = mMoveViewX - mIngestionX;
                    mMoveViewX = (int) (mMoveViewX - mDiffPosX * mIngestionSpeed);
                    if (mFirstOnLayoutIngestion) {
                        mFirstDiffPosY = mMoveViewY - mIngestionY;
                        mFirstOnLayoutIngestion = false;
                    }
                    mDiffPosY = mMoveViewY - mIngestionY;
                    mMoveViewY = (int) (mMoveViewY - mDiffPosY * mIngestionSpeed);
                    mIngestionScaleFactor = (float) mDiffPosY / (float) mFirstDiffPosY;
                    iv.layout(mMoveViewX, mMoveViewY, (int) (mMoveViewX + mIvWidth * mIngestionScaleFactor),
                            (int) (mMoveViewY + mIvHeight * mIngestionScaleFactor));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QuizzesListeningView.this.requestLayout();
                        }
                    }, 5);
                } else {
                    iv.layout(mMoveViewX, mMoveViewY, mMoveViewX, mMoveViewY);
                    iv.setVisibility(INVISIBLE);
                    onLayoutIngestionIv = false;
                    isIngestion = true;
                }
            }
        }
    }

    /**
     * onScroll gives distanceX and distanceY as the previous position minus the current one, so
     * subtracting them moves the tile with the finger.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Movement is applied only after the threshold has already tripped, so the scroll
            // event that trips it does not move the tile.
            if (mMoveDetected) {
                if (mIvLeftTop.onLayoutMoveIv || mIvRightTop.onLayoutMoveIv || mIvLeftBottom.onLayoutMoveIv
                        || mIvRightBottom.onLayoutMoveIv) {
                    mMoveViewX -= distanceX;
                    mMoveViewY -= distanceY;
                    QuizzesListeningView.this.requestLayout();
                }
            }
            // Portrait eats once the tile's corner passes below the drag border. Each call acts
            // only on a moving tile, so only the dragged one is eaten.
            if (mMoveViewY > getDragBorder()) {
                if (mMoveDetected) {
                    if (isPortrait) {
                        mIvLeftTop.checkAndEatAndRequestLayout();
                        mIvRightTop.checkAndEatAndRequestLayout();
                        mIvLeftBottom.checkAndEatAndRequestLayout();
                        mIvRightBottom.checkAndEatAndRequestLayout();
                    }
                }
            }
            // Landscape eats when the corner enters the left strip of the render view.
            if (mMoveViewX < getMonsterBorderWidth() && mMoveViewY < getMonsterBorderHeight()) {
                if (mMoveDetected) {
                    if (!isPortrait) {
                        mIvLeftTop.checkAndEatAndRequestLayout();
                        mIvRightTop.checkAndEatAndRequestLayout();
                        mIvLeftBottom.checkAndEatAndRequestLayout();
                        mIvRightBottom.checkAndEatAndRequestLayout();
                    }
                }
            }
            if (!mMoveDetected) {
                // Threshold of 0.75 px on the step length; for example, a step of (0.6, 0.6) is
                // about 0.85 and counts as a drag.
                if (Math.sqrt(distanceX * distanceX + distanceY * distanceY) > 0.75) {
                    mMoveDetected = true;
                }
            }
            return true;
        }
    }

    /**
     * Holds the per-frame steps of the tutorial path; animationDuration is the number of steps the
     * travel is split into.
     */
    private class TutorialAnimation {
        public float animationDuration;
        public int animationStepX;
        public int animationStepY;
        public int animationEndY;

        public TutorialAnimation() {
            animationDuration = 85f;
        }

        /**
         * Integer division truncates, so for example a travel of 1454 gives a step of 17, and the
         * path may need a few more frames than 85 to reach animationEndY.
         */
        public void initSteps(float diffPosX, float diffPosY) {
            animationStepX = (int) (diffPosX / animationDuration);
            animationStepY = (int) (diffPosY / animationDuration);
        }
    }
}

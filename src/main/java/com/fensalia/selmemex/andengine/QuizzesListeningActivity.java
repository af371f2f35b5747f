/*
 * Runs a listening quiz in which a spoken word is played and the player picks its picture from
 * four, while an AndEngine scene shows a monster reacting to each pick. onSetContentView sets
 * timings from the memory class and screen size, schedules the splash removal, the first idle clip
 * and the first prompt, and starts the game through initGameLogic and loadWords. The view reports
 * each pick through eat, which after timed delays calls correctChoice or inCorrectChoice to change
 * the score and load the next round, until showResult ends play. Monster textures and sounds load
 * in timed batches on the engine, and attachMonster chains clips by reading mMonsterAction.
 * Main-thread Handlers take the engine lock before they change the scene, because the engine's
 * update thread animates that scene.
 */
package com.fensalia.selmemex.andengine;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.omahaandroid.R;
import com.fensalia.selmemex.activities.QuizzesActivity;
import com.fensalia.selmemex.data.Category;
import com.fensalia.selmemex.data.TalkFilesData;
import com.fensalia.selmemex.data.Word;
import com.fensalia.selmemex.utils.DeviceChecker;
import com.fensalia.selmemex.utils.IngestionListener;
import com.fensalia.selmemex.utils.Logger;
import com.fensalia.selmemex.utils.Standart;
import com.fensalia.selmemex.view.QuizzesListeningView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.util.FPSLogger;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;

/**
 * Activity that hosts both the Android layout (four pictures, score box, header) and the AndEngine
 * render surface with the monster. It is the click listener for the play button and the two result
 * views, and the IngestionListener whose eat receives the picked image index from
 * QuizzesListeningView.
 */
public class QuizzesListeningActivity extends LayoutGameActivity implements OnClickListener, IngestionListener {

    /**
     * Plays each round's spoken word. It is created in initMediaPlayer, given a new source by
     * setToPlayer for every prompt, and released on destroy or once loadWords passes the last
     * round.
     */
    protected MediaPlayer mPlayer;
    /**
     * Custom view driven by this activity: it receives the splash, tutorial, score-screen and
     * touch-block calls, and it reports picks back through eat.
     */
    private QuizzesListeningView mQuizzesListeningView;
    private ImageView mIvPlay;
    private ImageView mIvImageRightTop;
    private ImageView mIvImageLeftTop;
    private ImageView mIvImageRightBottom;
    private ImageView mIvImageLeftBottom;
    private TextView mTvGameScore;

    /**
     * The four words of the current round in image order: 0 left top, 1 left bottom, 2 right top,
     * 3 right bottom. eat receives indices in the same numbering.
     */
    private Word[] mWord;
    /**
     * Index in mWord of the spoken word, which is the only correct pick. It stays -1 until the
     * first round loads, so a playSound before then fails and is only logged.
     */
    private int mWordPos = -1;
    private Category mCategory;
    /**
     * Score shown in mTvGameScore. A correct pick adds 5, and a wrong pick takes 1 only while the
     * score is above zero, so the score never goes below 0.
     */
    private int mScores = 0;

    private Random mRandom;
    /**
     * Number of loadWords calls so far. The first call blocks touch longer, and any call made
     * while it is above 5 shows the result instead of a new round.
     */
    private int mRoundCount;
    private long mFrameTime;
    private Set<ImageView> mImageClicks;

    /**
     * Correct picks over the whole game. It indexes wordsOrder to choose the target word, and the
     * game ends once it reaches the category's word count.
     */
    private int mCorrectAnswers = 0;
    /**
     * Wrong picks in the current round. loadWords resets it, and a third wrong pick replaces the
     * round.
     */
    private int mInCorrectAnswers = 0;

    /**
     * Number of 100 ms steps that touch stays blocked when a round starts: 64 for the first round
     * and 44 for every later one.
     */
    private int mTimeToBlockTouch;
    /**
     * Delay in ms before the fixed monster appears. Every other start-up timer in onSetContentView
     * is offset from this value.
     */
    private int mTimeToLoad;

    /**
     * Loop counter that loadWords uses to space its blocking posts 100 ms apart.
     */
    private int mHandlerIndex;

    /**
     * Mirrors the touch-block flag passed to the view during eat. It is set true on a pick and
     * false when eat's release timer runs.
     */
    private boolean mEatInProgress;
    /**
     * Word indices from Standart.getRandomArray, sized by the category's word count. Entry
     * mCorrectAnswers names the current target word, so the target changes only after a correct
     * pick.
     */
    private int[] wordsOrder;

    /**
     * Set on back or destroy. attachMonster and the idle runnable check it, so no new clip is
     * attached once the atlases are being unloaded.
     */
    private boolean mBackIsPressed;

    /**
     * Render size in px, set in onCreateEngineOptions. The fields are static, so every instance
     * shares them. Monster sprites are CAMERA_HEIGHT square.
     */
    private static int CAMERA_WIDTH = 0;
    private static int CAMERA_HEIGHT = 0;

    /**
     * Each clip has its own atlas and region. A loader method builds and loads the atlas,
     * unloadResources unloads it, and a show method passes the region to its sprite. A region
     * stays null until its loader has run.
     */
    private BuildableBitmapTextureAtlas mMonsterFixedTextureAtlas;
    private ITextureRegion mMonsterFixedITextureRegion;

    private BuildableBitmapTextureAtlas mMonsterEatsBeginningTextureAtlas;
    private TiledTextureRegion mMonsterEatsBeginningTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterEatsGrimacesTextureAtlas;
    private TiledTextureRegion mMonsterEatsGrimacesTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterEatsJumpsTextureAtlas;
    private TiledTextureRegion mMonsterEatsJumpsTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterEatsGrowlsTextureAtlas;
    private TiledTextureRegion mMonsterEatsGrowlsTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterEatsSmileTextureAtlas;
    private TiledTextureRegion mMonsterEatsSmileTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterIdleLooksUpLeftNoTurnTextureAtlas;
    private TiledTextureRegion mMonsterIdleLooksUpLeftNoTurnTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterIdleLooksUpRightNoTurnTextureAtlas;
    private TiledTextureRegion mMonsterIdleLooksUpRightNoTurnTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterIdleBlinkTextureAtlas;
    private TiledTextureRegion mMonsterIdleBlinkTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterIdleLooksDownTextureAtlas;
    private TiledTextureRegion mMonsterIdleLooksDownTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterIdleTurnsLookUpLeftTextureAtlas;
    private TiledTextureRegion mMonsterIdleTurnsLookUpLeftTiledTextureRegion;

    private BuildableBitmapTextureAtlas mMonsterIdleTurnsLookUpRightTextureAtlas;
    private TiledTextureRegion mMonsterIdleTurnsLookUpRightTiledTextureRegion;

    /**
     * Created in onCreateEngineOptions. Its width and height place the monster, and showResult
     * shrinks it.
     */
    private Camera mCamera;
    /**
     * Created in onCreateScene. Monster sprites are attached to and detached from it.
     */
    private Scene mScene;
    private AnimatedSprite mMonster;
    /**
     * Static cache of the talk files data. getTalkFilesData builds it on first use, and it is kept
     * across instances.
     */
    private static TalkFilesData mTalkFilesData;
    private Engine.EngineLock mEngineLock;

    /**
     * eat sets mChooseIsCorrect, and it is read when the begin-eat clip finishes to choose the
     * follow-up clip. mLoadingResoursesIsComplete turns true mTimeToLoad + 7000 ms after start;
     * from then on the random choices include the clips from the second loading batch.
     */
    private boolean mChooseIsCorrect, mLoadingResoursesIsComplete;
    /**
     * Names the clip that is playing. The animation-finished callback in attachMonster reads it to
     * pick the next clip. It is kFirst until onCreateScene runs.
     */
    private MonsterAction mMonsterAction;
    private long mDurations;
    /**
     * Frame durations and frame indices for the next clip. Each show method sets both and then
     * calls attachMonster, which reads them, so they must be set first and must have the same
     * length.
     */
    private long[] mFrameDurations;
    private int[] mFrames;

    /**
     * Sound effects for the eat clips, created by loadMonstersSound. They are null until the 1.4 s
     * engine timer in loadSoundResourse has run.
     */
    private Sound mMEatStartSound;
    private Sound mMEatGrimaceSound;
    private Sound mMEatGrowlSound;
    private Sound mMEatJumpSound;
    private Sound mMEatSmileSound;

    /**
     * Result views, looked up and connected to onClick only in showResult.
     */
    private TextView mTvQuizzesScore;
    private TextView mTvScoreEmail;

    /**
     * Returns true when the smaller screen side, converted to dp, is above
     * DeviceChecker.tablet10inchSmallestWidth. For example, 1600 x 2560 px at density 2.0 is 800 x
     * 1280 dp, so 800 is compared.
     */
    public boolean check10inchTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float scaleFactor = metrics.density;

        float widthDp = widthPixels / scaleFactor;
        float heightDp = heightPixels / scaleFactor;
        float smallestWidth = Math.min(widthDp, heightDp);
        if (smallestWidth > DeviceChecker.tablet10inchSmallestWidth) {
            return true;
        }
        return false;
    }

    /**
     * Sets up the Android views and the start-up schedule, then starts the first game. The load
     * delay and the view's ingestion speed and completed frame come from the memory class, and a
     * 10-inch tablet then overrides the two ingestion values.
     */
    @Override
    public void onSetContentView() {
        // The window feature has to be requested before the content view is set, which happens in
        // the super call on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // LayoutGameActivity sets the layout from getLayoutID here, so findViewById only works
        // after this call.
        super.onSetContentView();

        mBackIsPressed = false;
        // kFirst marks that no clip has started yet. onCreateScene moves it on to kBeginEat.
        mMonsterAction = MonsterAction.kFirst;

        mQuizzesListeningView = (QuizzesListeningView) findViewById(R.id.quizzes_listening_custom_view);

        // getMemoryClass is the app's heap limit in MB. At 48 or more, the shorter load delay is
        // used here and createResources picks the full-size atlases. Below 48, the delay is 700 ms
        // and the half-size atlases are used.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        Log.d("Total Memory size", Integer.toString(memoryClass));
        if (memoryClass >= 48) {
            mTimeToLoad = 500;
            mQuizzesListeningView.setIngestionSpeed(0.1f);
            mQuizzesListeningView.setIngestionCompletedFrame(1.8f);
        } else {
            mTimeToLoad = 700;
            mQuizzesListeningView.setIngestionSpeed(0.12f);
            mQuizzesListeningView.setIngestionCompletedFrame(2.0f);
        }
        // A 10-inch tablet overrides the two ingestion values set above but keeps mTimeToLoad from
        // the memory check.
        if (check10inchTablet()) {
            mQuizzesListeningView.setIngestionSpeed(0.133f);
            mQuizzesListeningView.setIngestionCompletedFrame(2.15f);
        }

        initBackButton();
        setHeaderTitle(getString(R.string.quizzes_listening_fullname));

        mRandom = new Random();
        mTvGameScore = (TextView) findViewById(R.id.tv_game_score);
        mIvPlay = (ImageView) findViewById(R.id.iv_quizzes_play);
        mIvPlay.setOnClickListener(this);
        mIvImageRightTop = (ImageView) findViewById(R.id.iv_quizzes_image_right_top);
        mIvImageLeftTop = (ImageView) findViewById(R.id.iv_quizzes_image_left_top);
        mIvImageRightBottom = (ImageView) findViewById(R.id.iv_quizzes_image_right_bottom);
        mIvImageLeftBottom = (ImageView) findViewById(R.id.iv_quizzes_image_left_bottom);
        mQuizzesListeningView.setMyListener(this);

        mLoadingResoursesIsComplete = false;

        // All start-up posts count from mTimeToLoad. With 500 ms, the fixed monster, splash
        // removal and tutorial come at 500 ms, the first idle clip at 1500, the first spoken
        // prompt at 3500 and the full clip set at 7500. With 700 ms, each step comes 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // attachFixedMonster loads the resources itself if the fixed region is still null.
                attachFixedMonster();
                mQuizzesListeningView.removeSplash();
                mQuizzesListeningView.showTutorial();
            }
        }, mTimeToLoad);

        // showMonsterIdleEffect posts itself again every second until the idle clips can be built.
        new Handler().postDelayed(showMonsterIdleEffect, mTimeToLoad + 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // From here on, showIdleEffect and showAfterEatEffect also choose among the clips
                // from the second loading batch.
                mLoadingResoursesIsComplete = true;
            }
        }, mTimeToLoad + 7000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound();
            }
        }, mTimeToLoad + 3000);

        // The counter is reset before initGameLogic so that loadWords treats the coming call as
        // the first round and uses the longer touch block.
        mRoundCount = 0;
        initGameLogic();
    }

    /**
     * Sets up a new game: a fresh MediaPlayer, the category chosen by the "category_pos" extra, a
     * word order, a zero score and then the first round. Any exception in these steps leaves the
     * screen through onBackPressed. A null result from getTalkFilesData also ends up there,
     * through the exception its dereference throws.
     */
    public void initGameLogic() {
        try {
            initMediaPlayer();
            // getIntExtra gives -1 when the extra is missing, and that value goes on to
            // getCategory unchanged.
            mCategory = Category.parse(getTalkFilesData().getCategory(getIntent().getIntExtra("category_pos", -1)));
            wordsOrder = Standart.getRandomArray(mCategory.getWordsCount());
            mScores = 0;
            mEatInProgress = false;
            // Blocks picks while the first round is set up; loadWords later releases the block by
            // timer.
            mQuizzesListeningView.setEatInProgress(true);
            updateScores();
            loadWords();
        } catch (Exception e) {
            onBackPressed();
        }
    }

    /**
     * Starts a round or ends the game. It blocks touch for a fixed time. While rounds remain, it
     * picks the target's position, asks the category for four words, sets the four pictures from
     * them and resets the per-round wrong count. mRoundCount is incremented in both cases.
     */
    public void loadWords() throws Exception {
        mQuizzesListeningView.setEatInProgress(true);

        // keep touches blocked for mTimeToBlockTouch * 100 ms
        mHandlerIndex = 0;
        if (mRoundCount == 0)
            mTimeToBlockTouch = 64;
        else
            mTimeToBlockTouch = 44;
        // Each post sets the block again, so any earlier release is overridden within 100 ms; for
        // example, eat's release at 5200 ms falls inside the block that correctChoice starts at
        // 4500 ms. The delay is computed when the post is made, so with 64 steps the posts land at
        // 0, 100, ..., 6300 ms. With 44 steps the last post lands at 4300 ms.
        do {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mQuizzesListeningView.setEatInProgress(true);
                }
            }, 100 * mHandlerIndex);
            mHandlerIndex++;
        } while (mHandlerIndex < mTimeToBlockTouch);
        // The single release comes 1 ms after the last blocking post: 6401 ms in the first round
        // and 4401 ms in later rounds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mQuizzesListeningView.setEatInProgress(false);
            }
        }, 100 * mTimeToBlockTouch + 1);

        // Rounds are counted from 0, so calls with mRoundCount 0 to 5 load six rounds and the
        // seventh call shows the result. The game can end sooner in correctChoice once every word
        // of the category has been answered.
        if (mRoundCount > 5) {
            showResult();
            mPlayer.release();
        } else {
            // The target's position is drawn from 0 to 3 for each round and passed to
            // getRandomWords together with the target word's index.
            mWordPos = new Random().nextInt(4);
            mWord = mCategory.getRandomWords(4, wordsOrder[mCorrectAnswers], mWordPos);
            // Tablets use getPicture and other devices use getPictureForPhone. Each word must go
            // to the image whose index eat reports, because eat compares that index with mWordPos.
            if (DeviceChecker.isTablet(this)) {
                mIvImageLeftTop.setImageBitmap(mWord[0].getPicture(this));
                mIvImageLeftBottom.setImageBitmap(mWord[1].getPicture(this));
                mIvImageRightTop.setImageBitmap(mWord[2].getPicture(this));
                mIvImageRightBottom.setImageBitmap(mWord[3].getPicture(this));
            } else {
                mIvImageLeftTop.setImageBitmap(mWord[0].getPictureForPhone(this));
                mIvImageLeftBottom.setImageBitmap(mWord[1].getPictureForPhone(this));
                mIvImageRightTop.setImageBitmap(mWord[2].getPictureForPhone(this));
                mIvImageRightBottom.setImageBitmap(mWord[3].getPictureForPhone(this));
            }
            mImageClicks = new HashSet<>();
            mInCorrectAnswers = 0;
        }
        mRoundCount++;
    }

    /**
     * Handles a pick from QuizzesListeningView. It stops the prompt, records whether imageViewId
     * equals mWordPos and blocks touch. If the view reports a move, the begin-eat clip runs and
     * scoring follows after it. Otherwise a check or a cross is drawn over the picked image and
     * scoring follows sooner. In both branches a timer releases the block after scoring.
     */
    @Override
    public void eat(final int imageViewId) {

        mPlayer.getDuration();
        mPlayer.getCurrentPosition();
        // Stops the spoken prompt. setToPlayer in playSound resets and prepares the player again
        // before the next start.
        mPlayer.stop();

        // Kept for attachMonster's callback, which chooses the follow-up clip from it when the
        // begin-eat clip finishes.
        mChooseIsCorrect = (imageViewId == mWordPos);
        mEatInProgress = true;
        mQuizzesListeningView.setEatInProgress(true);
        // With mFrameTime at 100, the begin-eat clip lasts 31 * 100 = 3100 ms. The answer is scored
        // at 4500 ms, so scoring lands after that clip. Touch is released at 5200 ms after a correct
        // pick and at 5600 ms after a wrong one.
        if (mQuizzesListeningView.getMoveDetected()) {
            // The monster's action and the scene change on this thread under the engine lock, so
            // the update thread, which animates the scene, never sees them half changed.
            mEngine.getEngineLock().lock();
            try {
                showMonsterEatsBeginning();
            } finally {
                mEngine.getEngineLock().unlock();
            }
            // Only the scoring call and the release time differ between a correct and a wrong pick
            // in this branch.
            if (imageViewId == mWordPos) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        correctChoice();
                    }
                }, mFrameTime * 45);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEatInProgress = false;
                        mQuizzesListeningView.setEatInProgress(false);
                    }
                }, mFrameTime * 52);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inCorrectChoice();
                    }
                }, mFrameTime * 45);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEatInProgress = false;
                        mQuizzesListeningView.setEatInProgress(false);
                    }
                }, mFrameTime * 56);
            }
        } else {
            // The flag is set here, so the next pick takes the animated branch above.
            mQuizzesListeningView.setMoveDetected(true);
            if (imageViewId == mWordPos) {
                // Timings in this branch do not depend on mFrameTime: the icon appears at 750 ms,
                // scoring comes at 2500 ms and touch is released at 3500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cases follow the mWord order; an index outside 0 to 3 changes no
                        // image.
                        switch (imageViewId) {
                            case 0:
                                mIvImageLeftTop.setImageResource(R.drawable.check);
                                break;
                            case 1:
                                mIvImageLeftBottom.setImageResource(R.drawable.check);
                                break;
                            case 2:
                                mIvImageRightTop.setImageResource(R.drawable.check);
                                break;
                            case 3:
                                mIvImageRightBottom.setImageResource(R.drawable.check);
                                break;
                        }
                    }
                }, 500 + 250);
                // Scoring comes 1750 ms after the check icon appears, so the icon is visible
                // before loadWords replaces the pictures.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        correctChoice();
                    }
                }, 1500 + 1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEatInProgress = false;
                        mQuizzesListeningView.setEatInProgress(false);
                    }
                }, 1500 + 2000);
            } else {
                // Same timing as the correct branch, with the close icon over the wrong pick.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (imageViewId) {
                            case 0:
                                mIvImageLeftTop.setImageResource(R.drawable.close);
                                break;
                            case 1:
                                mIvImageLeftBottom.setImageResource(R.drawable.close);
                                break;
                            case 2:
                                mIvImageRightTop.setImageResource(R.drawable.close);
                                break;
                            case 3:
                                mIvImageRightBottom.setImageResource(R.drawable.close);
                                break;
                        }
                    }
                }, 500 + 250);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inCorrectChoice();
                    }
                }, 1500 + 1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEatInProgress = false;
                        mQuizzesListeningView.setEatInProgress(false);
                    }
                }, 1500 + 2000);
            }
        }
    }

    /**
     * Ends play. The scene is emptied under the engine lock, the camera is shrunk to a 0.1 by 0.1
     * area and the engine is stopped, so no more clips are updated. The result views then get
     * click handling and the final score, and the view switches to its score screen.
     */
    public void showResult() {
        mEngine.getEngineLock().lock();
        try {
            mScene.detachChildren();
        } finally {
            mEngine.getEngineLock().unlock();
        }
        mCamera.set(0, 0, 0.1f, 0.1f);
        mEngine.stop();
        mTvQuizzesScore = (TextView) findViewById(R.id.tv_quizzes_listening_scores);
        mTvQuizzesScore.setOnClickListener(this);
        mTvScoreEmail = (TextView) findViewById(R.id.tv_quizzes_listening_score_email);
        mTvScoreEmail.setOnClickListener(this);
        mTvQuizzesScore.setText(String.valueOf(mScores));
        mQuizzesListeningView.showScoreResult();
    }

    /**
     * Scores a correct pick (+5) and flashes the score box green. It then loads the next round or,
     * once mCorrectAnswers reaches the word count, shows the result; for a category of 4 words,
     * the fourth correct pick ends the game. The next prompt plays 1500 ms after the new round
     * loads.
     */
    private void correctChoice() { // check result if correct answer
        mCorrectAnswers++;
        mScores += 5;
        updateScores();
        setCorrectScoreViewSignal();
        if (mCorrectAnswers < mCategory.getWordsCount()) {
            try {
                loadWords();
				mPlayer.stop();
                mQuizzesListeningView.newRoundInit();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playSound();
                    }
                }, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showResult();
        }
    }

    /**
     * A wrong pick costs 1 point and flashes red only when the score is above zero; at 0 nothing
     * changes on screen. The third wrong pick in a round loads a new round for the same target
     * word, because mCorrectAnswers has not moved. Earlier wrong picks leave the round open for
     * another try.
     */
    private void inCorrectChoice() { // check result if InCorrect answer
        mInCorrectAnswers++;
        if (mScores > 0) {
            mScores -= 1;
            updateScores();
            setIncorrectScoreViewSignal();
        }
        if (mInCorrectAnswers > 2) {
            try {
                loadWords();
                mPlayer.stop();
                mQuizzesListeningView.newRoundInit();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playSound();
                    }
                }, 1500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the header's left button visible and routes its clicks to listener.
     */
    public void setHeaderLeftButton(OnClickListener listener) {
        Button btnBack = (Button) findViewById(R.id.btn_header_left);
        btnBack.setOnClickListener(listener);
        btnBack.setVisibility(View.VISIBLE);
    }

    protected void setHeaderTitle(String title) {
        ((TextView) findViewById(R.id.tv_header_title)).setText(title);
    }

    /**
     * The header's left button behaves like the system back key, so it also unloads the atlases.
     */
    protected void initBackButton() {
        setHeaderLeftButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public EngineOptions onCreateEngineOptions() {


        // Builds the engine options for the current orientation. In portrait the render size comes
        // straight from the two dimensions; in landscape the same two dimensions are swapped.
        // RatioResolutionPolicy keeps that aspect ratio on the surface. A square display matches
        // neither branch, so the method returns null.
        EngineOptions engineOptions = null;

        if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            CAMERA_WIDTH = (int) getResources().getDimension(R.dimen.render_surface_view_width);
            CAMERA_HEIGHT = (int) getResources().getDimension(R.dimen.render_surface_view_height);
            mCamera = new Camera(0,0,CAMERA_WIDTH, CAMERA_HEIGHT);
            Log.e("Portrait Width", "" + getResources().getDimension(R.dimen.render_surface_view_width));
            Log.e("Portrait Height", "" + getResources().getDimension(R.dimen.render_surface_view_height));
            engineOptions = new EngineOptions(false, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
            // Sound must be enabled here for the engine's SoundManager, which loadMonstersSound
            // uses.
            engineOptions.getAudioOptions().setNeedsSound(true);
            // Dithering is turned on for rendering, and each monster sprite also enables it on the
            // GL state in preDraw.
            engineOptions.getRenderOptions().setDithering(true);
            return engineOptions;
        } else if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            CAMERA_WIDTH = (int) getResources().getDimension(R.dimen.render_surface_view_height);
            CAMERA_HEIGHT = (int) getResources().getDimension(R.dimen.render_surface_view_width);
            mCamera = new Camera(0,0,CAMERA_WIDTH, CAMERA_HEIGHT);
            Log.e("Landscape Width", "" + getResources().getDimension(R.dimen.render_surface_view_height));
            Log.e("Landscape Height", "" + getResources().getDimension(R.dimen.render_surface_view_width));
            engineOptions = new EngineOptions(false, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
            engineOptions.getAudioOptions().setNeedsSound(true);
            engineOptions.getRenderOptions().setDithering(true);
            return engineOptions;
        } else {
            return engineOptions;
        }
    }

    // Method that returns the screen orientation
    public int getScreenOrientation() {
        // Works out the orientation from the display's width and height rather than from the
        // resource configuration. Equal sides give SQUARE, a narrower width gives PORTRAIT and
        // anything else gives LANDSCAPE; 720 x 1280, for example, gives PORTRAIT.
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;

        if (getOrient.getWidth() == getOrient.getHeight())
            orientation = Configuration.ORIENTATION_SQUARE;
        else if (getOrient.getWidth() < getOrient.getHeight())
            orientation = Configuration.ORIENTATION_PORTRAIT;
        else
            orientation = Configuration.ORIENTATION_LANDSCAPE;

        return orientation;
    }

    @Override
    public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
        // createResources loads the fixed monster at once and only schedules the other atlases and
        // the sounds on engine timers, so the callback is reached quickly.
        createResources();
        pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    /**
     * Chooses the full or the low-quality atlases using the same 48 MB memory-class threshold as
     * onSetContentView, then schedules the sounds. getTotalMemory is only logged.
     * attachFixedMonster also calls this method when the fixed region is still null.
     */
    private void createResources() throws Exception {

        Log.d("Total Memory size", String.valueOf(getTotalMemory()));
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        Log.d("Total Memory size", Integer.toString(memoryClass));
        if (memoryClass >= 48) {
            loadMonsterGraphics();
        } else {
            loadMonsterLowGraphics();
        }
        loadSoundResourse();
    }

    /**
     * Reads total device RAM from the first line of /proc/meminfo. The line is split on whitespace
     * and the second token is read as kB: "MemTotal: 2048000 kB" gives 2048000 * 1024 = 2097152000
     * bytes. An IOException gives -1.
     */
    public long getTotalMemory() {
        String firstLine;
        String[] tokens;
        long initial_memory = -1;

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            firstLine = reader.readLine();// first line of /proc/meminfo

            tokens = firstLine.split("\\s+");
            for (String num : tokens) {
                // Logs each token, using the whole line as the log tag.
                Log.i(firstLine, num + "\t");
            }

            initial_memory = Long.parseLong(tokens[1]) * 1024;// kB -> bytes
            reader.close();

        } catch (IOException e) {
            return -1;
        }
        return initial_memory;
    }

    @Override
    public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
        // FPSLogger writes the frame rate to the log at intervals.
        mEngine.registerUpdateHandler(new FPSLogger());
        mEngineLock = mEngine.getEngineLock();

        this.mScene = new Scene();

        this.mScene.setBackgroundEnabled(true);
        mScene.setBackground(new Background(Color.WHITE));

        // mFrameTime is the base frame time in ms for every clip and the unit for the eat delays in
        // eat. Changing it rescales all of them together.
        mFrameTime = 100;
        // Only kFirst is changed; any other action is left as it is.
        if (mMonsterAction == MonsterAction.kFirst) {
            mMonsterAction = MonsterAction.kBeginEat;
        }
        pOnCreateSceneCallback.onCreateSceneFinished(this.mScene);
    }

    @Override
    public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
        // The scene starts empty. attachFixedMonster and attachMonster add the sprites later.
        pOnPopulateSceneCallback.onPopulateSceneFinished();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The play button repeats the current word's prompt.
            case R.id.iv_quizzes_play:
                playSound();
                break;
            case R.id.tv_quizzes_listening_score_email:
                // ACTION_SENDTO with a "mailto:" URI is answered by email apps. The subject and a
                // message filled in with the score, the category name and the game name are sent
                // as extras. If no app can handle it, a toast is shown instead.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.score_email_subject));
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.score_email_message, mScores, mCategory.getName(), getString(R.string.quizzes_listening_fullname)));
                // The email app is started in its own task.
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.e(e);
                    Toast.makeText(QuizzesListeningActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_quizzes_listening_scores:
                // The score view opens QuizzesActivity for the same category. Without a category
                // extra, the click does nothing.
                int catPos = getIntent().getIntExtra("category_pos", -1);
                if (catPos == -1) {
                    return;
                }
                Intent quizzesIntent = new Intent(this, QuizzesActivity.class);
                quizzesIntent.putExtra("category_pos", catPos);
                startActivity(quizzesIntent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mBackIsPressed = true;
        unloadResources();
    }

    @Override
    public void onDestroy() {
        mBackIsPressed = true;
        unloadResources();
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Loads the sound of the current target word into the player and starts it. Any failure, such
     * as mWord still being null before the first round, is logged and the prompt stays silent.
     */
    public void playSound() {
        Logger.v("start playing voice");
        try {
            setToPlayer(mWord[mWordPos].getSound(this));
            mPlayer.start();
        } catch (Exception e) {
            Logger.e(e);
        }
        Logger.v();
    }

    /**
     * Resets the player, sets the asset's byte range as its source and then prepares
     * synchronously, so start can follow at once. The descriptor is closed in finally even when
     * setDataSource fails. MediaPlayer allows the caller to close it once setDataSource returns.
     */
    private void setToPlayer(AssetFileDescriptor afd) throws Exception {
        mPlayer.reset();
        try {
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
        mPlayer.prepare();
    }

    /**
     * Uses the music stream and resets the player when a prompt finishes. setToPlayer resets it
     * again before each new source, so a prompt can be replayed whether or not it finished.
     */
    private void initMediaPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
				mPlayer.reset();
            }
        });
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void unloadResources() {
        // Unloads each monster atlas that exists. Atlases whose loader timer has not run are still
        // null and are skipped. The regions and sound fields are left as they are.
        if (mMonsterFixedTextureAtlas != null) {
            mMonsterFixedTextureAtlas.unload();
        }

        if (mMonsterEatsBeginningTextureAtlas != null) {
            mMonsterEatsBeginningTextureAtlas.unload();
        }
        if (mMonsterEatsGrimacesTextureAtlas != null) {
            mMonsterEatsGrimacesTextureAtlas.unload();
        }
        if (mMonsterEatsJumpsTextureAtlas != null) {
            mMonsterEatsJumpsTextureAtlas.unload();
        }
        if (mMonsterEatsGrowlsTextureAtlas != null) {
            mMonsterEatsGrowlsTextureAtlas.unload();
        }
        if (mMonsterEatsSmileTextureAtlas != null) {
            mMonsterEatsSmileTextureAtlas.unload();
        }

        if (mMonsterIdleLooksUpLeftNoTurnTextureAtlas != null) {
            mMonsterIdleLooksUpLeftNoTurnTextureAtlas.unload();
        }
        if (mMonsterIdleLooksUpRightNoTurnTextureAtlas != null) {
            mMonsterIdleLooksUpRightNoTurnTextureAtlas.unload();
        }
        if (mMonsterIdleBlinkTextureAtlas != null) {
            mMonsterIdleBlinkTextureAtlas.unload();
        }
        if (mMonsterIdleLooksDownTextureAtlas != null) {
            mMonsterIdleLooksDownTextureAtlas.unload();
        }
        if (mMonsterIdleTurnsLookUpLeftTextureAtlas != null) {
            mMonsterIdleTurnsLookUpLeftTextureAtlas.unload();
        }
        if (mMonsterIdleTurnsLookUpRightTextureAtlas != null) {
            mMonsterIdleTurnsLookUpRightTextureAtlas.unload();
        }
    }

    /**
     * Shows the still monster as a CAMERA_HEIGHT square whose right edge sits on the camera's
     * right edge: for an 800 x 480 camera it is 480 x 480 at x = 320. The scene is changed under
     * the engine lock because this runs from a main-thread Handler. Errors are printed and leave
     * the scene unchanged.
     */
    private void attachFixedMonster() {
        try {
            if (mMonsterFixedITextureRegion == null)  createResources();
            Sprite monsterSprite = new Sprite(0f, 0f, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterFixedITextureRegion, getVertexBufferObjectManager());
            monsterSprite.setX(mCamera.getWidth() - mCamera.getHeight());
            mEngine.getEngineLock().lock();
            try {
                this.mScene.attachChild(monsterSprite);
            } finally {
                mEngine.getEngineLock().unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ===========================================================
    // Monster animations
    // ===========================================================

    private void attachMonster(final AnimatedSprite monsterSprite) {


        // Replaces everything in the scene with monsterSprite, aligned right as in
        // attachFixedMonster, and plays mFrames with mFrameDurations once without looping. When
        // the clip ends, the callback reads mMonsterAction. After an idle or eat-effect clip it
        // starts another idle clip; after begin-eat it picks a follow-up from mChooseIsCorrect and
        // a random flag. So clips chain on until the activity is leaving.
        if (!mBackIsPressed) {
            // detachChildren also removes the fixed monster, so only the new clip is shown.
            this.mScene.detachChildren();
            monsterSprite.setX(mCamera.getWidth() - mCamera.getHeight());
            this.mScene.attachChild(monsterSprite);
            monsterSprite.animate(mFrameDurations, mFrames, false, new AnimatedSprite.IAnimationListener() {
                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                }

                @Override
                public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
                }

                @Override
                public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {
                }

                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {

                    // Each branch sets kDefault first. The clip started next sets its own action,
                    // so kDefault remains only if no clip starts.
                    if (mMonsterAction == MonsterAction.kIlde) {
                        mMonsterAction = MonsterAction.kDefault;
                        try {
                            // A NullPointerException, such as one from a clip whose region is
                            // still null, is swallowed, and no follow-up clip starts from this
                            // callback.
                            showIdleEffect();
                        } catch (NullPointerException ignored) {
                            // skip this idle effect
                        }
                    } else if (mMonsterAction == MonsterAction.kBeginEat) {
                        mMonsterAction = MonsterAction.kDefault;
                        showAfterEatEffect(mChooseIsCorrect, mRandom.nextBoolean());
                    } else if (mMonsterAction == MonsterAction.kEatEffect) {
                        mMonsterAction = MonsterAction.kDefault;
                        try {
                            showIdleEffect();
                        } catch (NullPointerException ignored) {
                            // skip this idle effect
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the eat clip on frames 0 to 30 of the 8 x 4 sheet and plays the start sound. It sets
     * kBeginEat so that attachMonster's callback follows it with an after-eat clip. eat calls it
     * while holding the engine lock.
     */
    private void showMonsterEatsBeginning() {

        final long[] duration = {mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;
        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
        // Every monster sprite overrides preDraw in the same way, to enable dithering on the GL
        // state before it is drawn.
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterEatsBeginningTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        mDurations = 3100;
        try {
            // The start sound is null before the 1.4 s sound timer has run. It is also skipped
            // when released or not yet loaded, so the clip then runs silently.
            if (mMEatStartSound != null && !mMEatStartSound.isReleased() && mMEatStartSound.isLoaded()) {
                mMEatStartSound.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action must be set before attachMonster, because its listener reads the action when
        // this clip finishes.
        mMonsterAction = MonsterAction.kBeginEat;
        attachMonster(monsterSprite);
    }

    /**
     * Picks the follow-up clip: a correct pick gets jumps or smile, a wrong pick gets grimaces or
     * growls, chosen by randomBoolean. Until mLoadingResoursesIsComplete is true, only jumps and
     * grimaces are used; those atlases come in the first loading batch, while smile and growls
     * come in the second.
     */
    private void showAfterEatEffect(boolean choiceIsCorrect, boolean randomBoolean) {

        mMonsterAction = MonsterAction.kEatEffect;

        if (mLoadingResoursesIsComplete) {
            if (randomBoolean) {
                if (choiceIsCorrect) {
                    showEatJumps();
                } else {
                    showEatsGrimaces();
                }
            } else {
                if (choiceIsCorrect) {
                    showEatSmile();
                } else {
                    showEatsGrowls();
                }
            }
        } else {
            if (choiceIsCorrect) {
                showEatJumps();
            } else {
                showEatsGrimaces();
            }
        }
    }

    private void showEatsGrimaces() {

        // The tenth frame holds for 6 * mFrameTime. The total is 15 * 100 + 600 = 2100 ms, within
        // 16 tiles.
        long[] duration = {mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, 6 * mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterEatsGrimacesTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        mDurations = 2100;
        if (mMEatGrimaceSound.isLoaded()) {
            mMEatGrimaceSound.play();
        }
        attachMonster(monsterSprite);
    }

    /**
     * Frames 4 to 9 play three times before frames 10 to 15, giving 28 steps on the 16-tile sheet.
     * The last frame is held double, so the total is 27 * 100 + 200 = 2900 ms.
     */
    private void showEatsGrowls() {

        long[] duration = {mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime * 2};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 4, 5, 6, 7, 8, 9, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterEatsGrowlsTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        mDurations = 2900;
        if (mMEatGrowlSound.isLoaded()) {
            mMEatGrowlSound.play();
        }
        attachMonster(monsterSprite);
    }

    private void showEatJumps() {

        // There are 23 frames of mFrameTime, which is 2300 ms, within the 24 tiles of the 8x3 grid.
        long[] duration = {mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterEatsJumpsTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        mDurations = 2300;
        if (mMEatJumpSound.isLoaded()) {
            mMEatJumpSound.play();
        }
        attachMonster(monsterSprite);
    }

    /**
     * Plays 23 frames of 100 ms each on the 24-tile 8 x 3 sheet, 2300 ms of animation, and starts
     * the smile sound with it.
     */
    private void showEatSmile() {

        long[] duration = {mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterEatsSmileTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        mDurations = 2500;
        if (mMEatSmileSound.isLoaded()) {
            mMEatSmileSound.play();
        }
        attachMonster(monsterSprite);
    }

    /**
     * Used only by the idle runnable to post its retry.
     */
    private Handler monsterIdleEffectHandler = new Handler();
    /**
     * Starts the first idle clip; onSetContentView posts it at mTimeToLoad + 1000 ms. It takes the
     * engine lock because it runs on the main thread. If showIdleEffect throws a
     * NullPointerException, such as before the idle atlases exist, the runnable posts itself again
     * after 1000 ms. It does nothing once the activity is leaving.
     */
    private Runnable showMonsterIdleEffect = new Runnable() {
        @Override
        public void run() {
            if (!mBackIsPressed) {
                mEngine.getEngineLock().lock();
                try {
                    showIdleEffect();
                } catch (NullPointerException ex) {
                    monsterIdleEffectHandler.postDelayed(this, 1000);
                } finally {
                    mEngine.getEngineLock().unlock();
                }
            }
        }
    };

    /**
     * Sets kIlde, so the end of the clip leads to another idle clip, then picks one at random.
     * Once loading is complete it chooses among six clips; before that it chooses among the three
     * from the first batch: looks up right, looks up left and looks down. nextInt(6) gives 0 to 5,
     * so each case is equally likely.
     */
    private void showIdleEffect() {
        mMonsterAction = MonsterAction.kIlde;
        if (mLoadingResoursesIsComplete) {
            int idleEffectNo = mRandom.nextInt(6);
            switch (idleEffectNo) {
                case 0:
                    showIdleTurnsLookUpRight();
                    break;
                case 1:
                    showIdleLooksDown();
                    break;
                case 2:
                    showIdleLooksUpLeftNoTurn();
                    break;
                case 3:
                    showIdleLooksUpRightNoTurn();
                    break;
                case 4:
                    showIdleTurnsLookUpLeft();
                    break;
                case 5:
                    showIdleBlink();
                    break;
            }
        } else {
            int idleEffectNo = mRandom.nextInt(3);
            switch (idleEffectNo) {
                case 0:
                    showIdleLooksUpRightNoTurn();
                    break;
                case 1:
                    showIdleLooksUpLeftNoTurn();
                    break;
                case 2:
                    showIdleLooksDown();
                    break;
            }
        }

    }

    private void showIdleBlink() {

        // There are 8 frames of mFrameTime, which is 800 ms.
        long[] duration = {mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterIdleBlinkTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };
        mDurations = 800;
        attachMonster(monsterSprite);
    }

    private void showIdleLooksDown() {
        // Frame 3 holds for 19 * mFrameTime. The clip ends back on frame 0, so it finishes in the
        // resting pose. The total is 8 * 100 + 1900 = 2700 ms.
        long[] duration = {mFrameTime, mFrameTime, mFrameTime, 19 * mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;
        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 0};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterIdleLooksDownTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };
        mDurations = 2700;
        attachMonster(monsterSprite);
    }

    /**
     * Uses tiles 0 to 5 of the 6 x 1 sheet, moving up to frame 5 and back down to 0. Frame 3 holds
     * for 200 ms, frame 5 for 1300 ms and the later frame 3 for 300 ms. The 28 units of 100 ms add
     * up to 2800 ms.
     */
    private void showIdleLooksUpLeftNoTurn() {

        long[] duration = {mFrameTime, mFrameTime, mFrameTime, 2 * mFrameTime, mFrameTime, mFrameTime, 13 * mFrameTime, mFrameTime, mFrameTime, 3 * mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 2, 4, 5, 4, 2, 3, 2, 1, 0};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterIdleLooksUpLeftNoTurnTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        mDurations = 2800;
        attachMonster(monsterSprite);
    }

    /**
     * Same timing and frame path as showIdleLooksUpLeftNoTurn, on the right-looking sheet.
     */
    private void showIdleLooksUpRightNoTurn() {

        long[] duration = {mFrameTime, mFrameTime, mFrameTime, 2 * mFrameTime, mFrameTime, mFrameTime, 13 * mFrameTime, mFrameTime, mFrameTime, 3 * mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 2, 4, 5, 4, 2, 3, 2, 1, 0};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterIdleLooksUpRightNoTurnTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        mDurations = 2800;
        attachMonster(monsterSprite);
    }

    private void showIdleTurnsLookUpLeft() {

        // The eighth frame holds for 13 * mFrameTime. The clip returns to frame 0 at the end. The
        // total is 16 * 100 + 1300 = 2900 ms.
        long[] duration = {mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime * 13, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterIdleTurnsLookUpLeftTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };
        mDurations = 2900;
        attachMonster(monsterSprite);
    }

    /**
     * Same timing and frame path as showIdleTurnsLookUpLeft, on the right-turning sheet.
     */
    private void showIdleTurnsLookUpRight() {

        long[] duration = {mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime * 13, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime, mFrameTime};
        mFrameDurations = duration;

        mFrames = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0};
        final AnimatedSprite monsterSprite = new AnimatedSprite(0, 0, CAMERA_HEIGHT, CAMERA_HEIGHT, mMonsterIdleTurnsLookUpRightTiledTextureRegion, getVertexBufferObjectManager()) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        mDurations = 2900;
        attachMonster(monsterSprite);
    }

    // ===========================================================
    // Monster graphics
    // ===========================================================

    private void loadMonsterGraphics() throws OutOfMemoryError {
        // Full-quality loading in three steps: the fixed monster at once, then the first batch
        // after 0.55 s of engine time, then the rest after 3.5 s. The first batch holds every clip
        // that showIdleEffect and showAfterEatEffect choose before mLoadingResoursesIsComplete
        // turns true, and also the begin-eat clip.
        loadFixesMonsterGraphics();
        getEngine().registerUpdateHandler(new TimerHandler(0.55f, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                // Resetting and then unregistering makes the TimerHandler fire only once. The
                // loaders then run on the engine's update thread.
                pTimerHandler.reset();
                getEngine().unregisterUpdateHandler(pTimerHandler);
                loadMonsterIdleLooksUpRightNoTurnGraphics();
                loadMonsterIdleLooksUpLeftNoTurnGraphics();
                loadMonsterIdleLooksDownGraphics();
                loadMonsterEatsBeginningGraphics();
                loadMonsterEatsGrimacesGraphics();
                loadMonsterEatsJumpsGraphics();
            }
        }));

        // The second batch holds blink, both turning clips, growls and smile, which are chosen
        // only once mLoadingResoursesIsComplete is true.
        getEngine().registerUpdateHandler(new TimerHandler(3.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                pTimerHandler.reset();
                getEngine().unregisterUpdateHandler(pTimerHandler);
                loadMonsterIdleBlinkGraphics();
                loadMonsterIdleTurnsLookUpLeftGraphics();
                loadMonsterIdleTurnsLookUpRightGraphics();
                loadMonsterEatsGrowlsGraphics();
                loadMonsterEatsSmileGraphics();
            }
        }));
    }

    private void loadFixesMonsterGraphics() {
        // setAssetBasePath is a static setting of the factory, so each loader sets it again before
        // reading an asset; the low-quality loaders use a different folder.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        // RGBA_4444 stores 16 bits per pixel, half as many as RGBA_8888. If the image does not fit
        // the atlas, build throws, the error is logged and the atlas is not loaded.
        this.mMonsterFixedTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 256, 256, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterFixedITextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMonsterFixedTextureAtlas, this, "MonsterFixed.png");

        try {
            // BlackPawnTextureAtlasBuilder packs the sources with zero spacing and padding. build
            // must run before load.
            this.mMonsterFixedTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterFixedTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsBeginningGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterEatsBeginningTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 1024, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        // The sheet is cut into 8 columns and 4 rows, 32 tiles, of which the begin-eat clip uses
        // 31.
        this.mMonsterEatsBeginningTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsBeginningTextureAtlas, this, "MonsterEatsBeginning.png", 8, 4);

        try {
            this.mMonsterEatsBeginningTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsBeginningTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsGrimacesGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterEatsGrimacesTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 512, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        // 8 columns and 2 rows give 16 tiles, one for each of the 16 frames in showEatsGrimaces.
        this.mMonsterEatsGrimacesTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsGrimacesTextureAtlas, this, "MonsterEatsGrimaces.png", 8, 2);

        try {
            this.mMonsterEatsGrimacesTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsGrimacesTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsJumpsGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterEatsJumpsTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 768, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterEatsJumpsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsJumpsTextureAtlas, this, "MonsterEatsJumps.png", 8, 3);

        try {
            this.mMonsterEatsJumpsTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsJumpsTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsGrowlsGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterEatsGrowlsTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 512, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        // Also 16 tiles; showEatsGrowls uses frame indices up to 15.
        this.mMonsterEatsGrowlsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsGrowlsTextureAtlas, this, "MonsterEatsGrowls.png", 8, 2);

        try {
            this.mMonsterEatsGrowlsTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsGrowlsTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsSmileGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterEatsSmileTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 768, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        // 8 x 3 gives 24 tiles for the 23 frames of showEatSmile.
        this.mMonsterEatsSmileTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsSmileTextureAtlas, this, "MonsterEatsSmiles.png", 8, 3);

        try {
            this.mMonsterEatsSmileTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsSmileTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleLooksUpLeftNoTurnGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterIdleLooksUpLeftNoTurnTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1536, 256, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        // A single row of 6 tiles, matching frame indices 0 to 5 in showIdleLooksUpLeftNoTurn.
        this.mMonsterIdleLooksUpLeftNoTurnTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleLooksUpLeftNoTurnTextureAtlas, this, "MonsterLooksUpLeftNoTurn.png", 6, 1);

        try {
            this.mMonsterIdleLooksUpLeftNoTurnTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleLooksUpLeftNoTurnTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleLooksUpRightNoTurnGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterIdleLooksUpRightNoTurnTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1536, 256, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterIdleLooksUpRightNoTurnTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleLooksUpRightNoTurnTextureAtlas, this, "MonsterLooksUpRightNoTurn.png", 6, 1);

        try {
            this.mMonsterIdleLooksUpRightNoTurnTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleLooksUpRightNoTurnTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleBlinkGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterIdleBlinkTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 256, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        // 8 tiles in one row, one for each blink frame.
        this.mMonsterIdleBlinkTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleBlinkTextureAtlas, this, "MonsterIdleBlink.png", 8, 1);

        try {
            this.mMonsterIdleBlinkTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleBlinkTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleLooksDownGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterIdleLooksDownTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 256, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        // 8 tiles in one row; showIdleLooksDown uses frames 0 to 7 and ends on 0 again.
        this.mMonsterIdleLooksDownTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleLooksDownTextureAtlas, this, "MonsterLooksDown.png", 8, 1);

        try {
            this.mMonsterIdleLooksDownTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleLooksDownTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleTurnsLookUpLeftGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterIdleTurnsLookUpLeftTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 512, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        // 16 tiles; the turning clips use frames 0 to 15.
        this.mMonsterIdleTurnsLookUpLeftTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleTurnsLookUpLeftTextureAtlas, this, "MonsterTurnsLookUpLeft.png", 8, 2);

        try {
            this.mMonsterIdleTurnsLookUpLeftTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleTurnsLookUpLeftTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleTurnsLookUpRightGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/");
        this.mMonsterIdleTurnsLookUpRightTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 2048, 512, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterIdleTurnsLookUpRightTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleTurnsLookUpRightTextureAtlas, this, "MonsterTurnsLookUpRight.png", 8, 2);

        try {
            this.mMonsterIdleTurnsLookUpRightTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleTurnsLookUpRightTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    // ===========================================================
    // Monster low graphics
    // ===========================================================

    private void loadMonsterLowGraphics() {
        // Same batches as loadMonsterGraphics, at 0.75 s and 3.8 s of engine time, read from
        // monster/low_quality/ into atlases half as wide and half as high. The tile grids are the
        // same, so the show methods work with either set.
        loadFixesMonsterLowGraphics();
        getEngine().registerUpdateHandler(new TimerHandler(0.75f, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                pTimerHandler.reset();
                getEngine().unregisterUpdateHandler(pTimerHandler);
                loadMonsterIdleLooksUpRightNoTurnLowGraphics();
                loadMonsterIdleLooksUpLeftNoTurnLowGraphics();
                loadMonsterIdleLooksDownLowGraphics();
                loadMonsterEatsBeginningLowGraphics();
                loadMonsterEatsGrimacesLowGraphics();
                loadMonsterEatsJumpsLowGraphics();
            }
        }));

        getEngine().registerUpdateHandler(new TimerHandler(3.8f, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                pTimerHandler.reset();
                getEngine().unregisterUpdateHandler(pTimerHandler);
                loadMonsterIdleBlinkLowGraphics();
                loadMonsterIdleTurnsLookUpLeftLowGraphics();
                loadMonsterIdleTurnsLookUpRightLowGraphics();
                loadMonsterEatsGrowlsLowGraphics();
                loadMonsterEatsSmileLowGraphics();
            }
        }));
    }

    private void loadFixesMonsterLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        // 128 x 128, half of the 256 x 256 fixed atlas in each dimension.
        this.mMonsterFixedTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 128, 128, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterFixedITextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mMonsterFixedTextureAtlas, this, "MonsterFixed.png");

        try {
            this.mMonsterFixedTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterFixedTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsBeginningLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        // 1024 x 512, half of 2048 x 1024 in each dimension, with the same 8 x 4 grid.
        this.mMonsterEatsBeginningTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 512, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterEatsBeginningTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsBeginningTextureAtlas, this, "MonsterEatsBeginning.png", 8, 4);

        try {
            this.mMonsterEatsBeginningTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsBeginningTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsGrimacesLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterEatsGrimacesTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 256, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterEatsGrimacesTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsGrimacesTextureAtlas, this, "MonsterEatsGrimaces.png", 8, 2);

        try {
            this.mMonsterEatsGrimacesTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsGrimacesTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsJumpsLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterEatsJumpsTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 384, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterEatsJumpsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsJumpsTextureAtlas, this, "MonsterEatsJumps.png", 8, 3);

        try {
            this.mMonsterEatsJumpsTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsJumpsTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsGrowlsLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterEatsGrowlsTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 256, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterEatsGrowlsTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsGrowlsTextureAtlas, this, "MonsterEatsGrowls.png", 8, 2);

        try {
            this.mMonsterEatsGrowlsTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsGrowlsTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterEatsSmileLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterEatsSmileTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 384, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterEatsSmileTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterEatsSmileTextureAtlas, this, "MonsterEatsSmiles.png", 8, 3);

        try {
            this.mMonsterEatsSmileTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterEatsSmileTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleLooksUpLeftNoTurnLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterIdleLooksUpLeftNoTurnTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 768, 128, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterIdleLooksUpLeftNoTurnTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleLooksUpLeftNoTurnTextureAtlas, this, "MonsterLooksUpLeftNoTurn.png", 6, 1);

        try {
            this.mMonsterIdleLooksUpLeftNoTurnTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleLooksUpLeftNoTurnTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleLooksUpRightNoTurnLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterIdleLooksUpRightNoTurnTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 768, 128, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterIdleLooksUpRightNoTurnTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleLooksUpRightNoTurnTextureAtlas, this, "MonsterLooksUpRightNoTurn.png", 6, 1);

        try {
            this.mMonsterIdleLooksUpRightNoTurnTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleLooksUpRightNoTurnTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleBlinkLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterIdleBlinkTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 128, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterIdleBlinkTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleBlinkTextureAtlas, this, "MonsterIdleBlink.png", 8, 1);

        try {
            this.mMonsterIdleBlinkTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleBlinkTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleLooksDownLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterIdleLooksDownTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 128, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterIdleLooksDownTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleLooksDownTextureAtlas, this, "MonsterLooksDown.png", 8, 1);

        try {
            this.mMonsterIdleLooksDownTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleLooksDownTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleTurnsLookUpLeftLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterIdleTurnsLookUpLeftTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 512, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterIdleTurnsLookUpLeftTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleTurnsLookUpLeftTextureAtlas, this, "MonsterTurnsLookUpLeft.png", 8, 2);

        try {
            this.mMonsterIdleTurnsLookUpLeftTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleTurnsLookUpLeftTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }

    private void loadMonsterIdleTurnsLookUpRightLowGraphics() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("monster/low_quality/");
        this.mMonsterIdleTurnsLookUpRightTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 512, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR);
        this.mMonsterIdleTurnsLookUpRightTiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.mMonsterIdleTurnsLookUpRightTextureAtlas, this, "MonsterTurnsLookUpRight.png", 8, 2);

        try {
            this.mMonsterIdleTurnsLookUpRightTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
            mMonsterIdleTurnsLookUpRightTextureAtlas.load();
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            Debug.e(e);
        }
    }


    /**
     * Sound loading waits 1.4 s of engine time and uses the same fire-once TimerHandler pattern.
     * Until it runs, all five sound fields are null.
     */
    private void loadSoundResourse() {
        getEngine().registerUpdateHandler(new TimerHandler(1.4f, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                pTimerHandler.reset();
                getEngine().unregisterUpdateHandler(pTimerHandler);
                loadMonstersSound();
            }
        }));
    }

    /**
     * Creates the five eat sounds from monster assets on the engine's SoundManager. An IOException
     * stops at the file that failed, so the sounds after it stay null.
     */
    private void loadMonstersSound() {
        try {
            mMEatStartSound = SoundFactory.createSoundFromAsset(getEngine().getSoundManager(), this, "monster/MEatStart.mp3");
            mMEatGrimaceSound = SoundFactory.createSoundFromAsset(getEngine().getSoundManager(), this, "monster/MEatGrimace.mp3");
            mMEatGrowlSound = SoundFactory.createSoundFromAsset(getEngine().getSoundManager(), this, "monster/MEatGrowl.mp3");
            mMEatJumpSound = SoundFactory.createSoundFromAsset(getEngine().getSoundManager(), this, "monster/MEatJump.mp3");
            mMEatSmileSound = SoundFactory.createSoundFromAsset(getEngine().getSoundManager(), this, "monster/MEatSmile.mp3");

        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the talk files data once and caches it in the static field. If construction fails,
     * the error is logged and null is returned, and the next call tries again.
     */
    public TalkFilesData getTalkFilesData() {
        if (mTalkFilesData == null) {
            try {
                mTalkFilesData = new TalkFilesData(this);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return mTalkFilesData;
    }

    /**
     * Logs the score and shows it in the score box.
     */
    private void updateScores() {
        Logger.v("scores = " + String.valueOf(mScores));
        mTvGameScore.setText(String.valueOf(mScores));
    }

    /**
     * Flashes the score box green three times: on at 300, 900 and 1500 ms, and back at 600, 1200
     * and 1800 ms, so each flash lasts 300 ms.
     */
    private void setCorrectScoreViewSignal() {
        for (int i = 0; i < 3; i++) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.score_box_green);
                }
            }, (3 + i * 6) * 100);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.scorebox);
                }
            }, (6 + i * 6) * 100);
        }
    }

    /**
     * Same three flashes as setCorrectScoreViewSignal, in red, for a wrong pick that cost a point.
     */
    private void setIncorrectScoreViewSignal() {
        for (int i = 0; i < 3; i++) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.score_box_red);
                }
            }, (3 + i * 6) * 100);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvGameScore.setBackgroundResource(R.drawable.scorebox);
                }
            }, (6 + i * 6) * 100);
        }
    }

    /**
     * LayoutGameActivity inflates this layout in onSetContentView.
     */
    @Override
    protected int getLayoutID() {
        return R.layout.activity_quizzes_listening;
    }

    /**
     * The view in that layout that AndEngine renders into.
     */
    @Override
    protected int getRenderSurfaceViewID() {
        return R.id.andengine_view;
    }
}

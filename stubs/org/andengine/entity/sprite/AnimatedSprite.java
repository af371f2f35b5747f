// Stand-in for AndEngine, a game engine and renderer: a sprite that plays frames of a tiled
// texture. animate() reports the start at once and, on the main thread, the finish once the
// frame durations have passed, if the sprite is still in a scene then (a detached sprite is no
// longer updated). A looping animation never finishes. Frame changes are not reported.
package org.andengine.entity.sprite;

import android.os.Handler;
import android.os.Looper;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mFinish;
    private long[] mFrameDurations;
    private int[] mFrames;

    public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public void animate(long[] pFrameDurations, int[] pFrames, boolean pLoop,
            final IAnimationListener pAnimationListener) {
        if (mFinish != null) {
            mHandler.removeCallbacks(mFinish);
        }
        mFrameDurations = pFrameDurations;
        mFrames = pFrames;
        pAnimationListener.onAnimationStarted(this, pLoop ? -1 : 0);
        if (pLoop) {
            return;
        }
        long duration = 0;
        for (long frameDuration : pFrameDurations) {
            duration += frameDuration;
        }
        mFinish = new Runnable() {
            @Override
            public void run() {
                if (hasParent()) {
                    pAnimationListener.onAnimationFinished(AnimatedSprite.this);
                }
            }
        };
        mHandler.postDelayed(mFinish, duration);
    }

    public interface IAnimationListener {
        void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

        void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

        void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

        void onAnimationFinished(AnimatedSprite pAnimatedSprite);
    }
}

// Stand-in for AndEngine, a game engine and renderer: the engine keeps its options, scene and
// managers, and runs registered timers on the main thread. A TimerHandler's callback runs once
// its seconds have passed, while the handler is still registered and the engine is running; a
// timer that is reset in its callback and stays registered runs again. stop() ends all timers.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Engine {

    private final EngineOptions mEngineOptions;
    private final EngineLock mEngineLock = new EngineLock();
    private final TextureManager mTextureManager = new TextureManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final SoundManager mSoundManager = new SoundManager();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private boolean mRunning;

    public Engine(EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
    }

    public void setScene(Scene pScene) {
        mScene = pScene;
    }

    public void start() {
        mRunning = true;
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
        if (pUpdateHandler instanceof TimerHandler) {
            schedule((TimerHandler) pUpdateHandler);
        }
    }

    public void unregisterUpdateHandler(IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.remove(pUpdateHandler);
    }

    private void schedule(final TimerHandler pTimerHandler) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRunning || !mUpdateHandlers.contains(pTimerHandler)) {
                    return;
                }
                pTimerHandler.onTimePassed();
                if (!pTimerHandler.isTimerCallbackTriggered() && mUpdateHandlers.contains(pTimerHandler)) {
                    schedule(pTimerHandler);
                }
            }
        }, Math.round(pTimerHandler.getTimerSeconds() * 1000));
    }

    public EngineLock getEngineLock() {
        return mEngineLock;
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    /** The lock that guards the engine's state; everything here runs on the main thread. */
    public static class EngineLock extends ReentrantLock {
    }
}

// Stand-in for AndEngine, a game engine and renderer: a short sound made by SoundFactory. It is
// loaded once made and never released; play() makes no noise here.
package org.andengine.audio.sound;

public class Sound {

    private final SoundManager mSoundManager;
    private boolean mLoaded;
    private boolean mReleased;

    Sound(SoundManager pSoundManager) {
        mSoundManager = pSoundManager;
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public void play() {
    }
}

// Stand-in for AndEngine, a game engine and renderer: whether the game wants sound.
package org.andengine.engine.options;

public class AudioOptions {

    private boolean mNeedsSound;

    public AudioOptions setNeedsSound(boolean pNeedsSound) {
        mNeedsSound = pNeedsSound;
        return this;
    }
}

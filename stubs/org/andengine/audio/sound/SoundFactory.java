// Stand-in for AndEngine, a game engine and renderer: makes a Sound from a file in the app's
// assets. The file is opened, so a missing one throws IOException.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public class SoundFactory {

    public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath)
            throws IOException {
        pContext.getAssets().open(pAssetPath).close();
        return new Sound(pSoundManager);
    }
}

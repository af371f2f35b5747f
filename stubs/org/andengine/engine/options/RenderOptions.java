// Stand-in for AndEngine, a game engine and renderer: whether drawing is dithered.
package org.andengine.engine.options;

public class RenderOptions {

    private boolean mDithering;

    public RenderOptions setDithering(boolean pDithering) {
        mDithering = pDithering;
        return this;
    }
}

// Stand-in for AndEngine, a game engine and renderer: the drawing state handed to preDraw. It
// keeps whether dithering is on; nothing is drawn.
package org.andengine.opengl.util;

public class GLState {

    private boolean mDither;

    public void enableDither() {
        mDither = true;
    }
}

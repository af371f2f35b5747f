// Stand-in for AndEngine, a game engine and renderer: the orientation the game is fixed to.
package org.andengine.engine.options;

public enum ScreenOrientation {
    LANDSCAPE_FIXED,
    PORTRAIT_FIXED
}

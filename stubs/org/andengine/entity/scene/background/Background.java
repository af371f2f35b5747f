// Stand-in for AndEngine, a game engine and renderer: a scene background of one colour.
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

public class Background {

    private final Color mColor;

    public Background(Color pColor) {
        mColor = pColor;
    }
}

// Stand-in for AndEngine, a game engine and renderer: a colour of red, green and blue from 0 to 1.
package org.andengine.util.color;

public class Color {

    public static final Color WHITE = new Color(1, 1, 1);

    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    public Color(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }
}

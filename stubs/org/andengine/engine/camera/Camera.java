// Stand-in for AndEngine, a game engine and renderer: the camera keeps the rectangle of the scene
// it shows.
package org.andengine.engine.camera;

public class Camera {

    private float mXMin;
    private float mYMin;
    private float mXMax;
    private float mYMax;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        set(pX, pY, pX + pWidth, pY + pHeight);
    }

    public void set(float pXMin, float pYMin, float pXMax, float pYMax) {
        mXMin = pXMin;
        mYMin = pYMin;
        mXMax = pXMax;
        mYMax = pYMax;
    }

    public float getWidth() {
        return mXMax - mXMin;
    }

    public float getHeight() {
        return mYMax - mYMin;
    }
}

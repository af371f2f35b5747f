// Stand-in for AndEngine, a game engine and renderer: keeps the render surface at the ratio of
// the given width and height.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {

    private final float mRatio;

    public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
        mRatio = pWidthRatio / pHeightRatio;
    }
}

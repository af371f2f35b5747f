// Stand-in for AndEngine, a game engine and renderer: a picture placed in a texture atlas, kept
// with its atlas and its size in pixels.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;

public class TextureRegion implements ITextureRegion {

    private final BuildableBitmapTextureAtlas mTextureAtlas;
    private final int mWidth;
    private final int mHeight;

    public TextureRegion(BuildableBitmapTextureAtlas pTextureAtlas, int pWidth, int pHeight) {
        mTextureAtlas = pTextureAtlas;
        mWidth = pWidth;
        mHeight = pHeight;
    }
}

// Stand-in for AndEngine, a game engine and renderer: a picture placed in a texture atlas and cut
// into columns by rows of equal tiles, the frames of an AnimatedSprite. It keeps its atlas, its
// size in pixels and its tile counts.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;

public class TiledTextureRegion implements ITextureRegion {

    private final BuildableBitmapTextureAtlas mTextureAtlas;
    private final int mWidth;
    private final int mHeight;
    private final int mTileColumns;
    private final int mTileRows;

    public TiledTextureRegion(BuildableBitmapTextureAtlas pTextureAtlas, int pWidth, int pHeight, int pTileColumns,
            int pTileRows) {
        mTextureAtlas = pTextureAtlas;
        mWidth = pWidth;
        mHeight = pHeight;
        mTileColumns = pTileColumns;
        mTileRows = pTileRows;
    }
}

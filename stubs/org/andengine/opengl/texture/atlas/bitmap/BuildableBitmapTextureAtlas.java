// Stand-in for AndEngine, a game engine and renderer: a texture atlas whose pictures are placed
// by a builder. It keeps its size and format and whether it is built and loaded; no pixels are
// placed or uploaded.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;

public class BuildableBitmapTextureAtlas {

    private final TextureManager mTextureManager;
    private final int mWidth;
    private final int mHeight;
    private final BitmapTextureFormat mBitmapTextureFormat;
    private final TextureOptions mTextureOptions;
    private boolean mBuilt;
    private boolean mLoaded;

    public BuildableBitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight,
            BitmapTextureFormat pBitmapTextureFormat, TextureOptions pTextureOptions) {
        mTextureManager = pTextureManager;
        mWidth = pWidth;
        mHeight = pHeight;
        mBitmapTextureFormat = pBitmapTextureFormat;
        mTextureOptions = pTextureOptions;
    }

    public void build(ITextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas> pTextureAtlasBuilder)
            throws ITextureAtlasBuilder.TextureAtlasBuilderException {
        mBuilt = true;
    }

    public void load() {
        mLoaded = true;
    }

    public void unload() {
        mLoaded = false;
    }
}

// Stand-in for AndEngine, a game engine and renderer: makes texture regions from pictures in the
// app's assets, under a base path shared by all callers. The picture is opened and its size read,
// so a missing picture throws IllegalArgumentException.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTextureAtlasTextureRegionFactory {

    private static String sAssetBasePath = "";

    public static void setAssetBasePath(String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static TextureRegion createFromAsset(BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas,
            Context pContext, String pAssetPath) {
        BitmapFactory.Options size = readSize(pContext, pAssetPath);
        return new TextureRegion(pBuildableBitmapTextureAtlas, size.outWidth, size.outHeight);
    }

    public static TiledTextureRegion createTiledFromAsset(BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas,
            Context pContext, String pAssetPath, int pTileColumns, int pTileRows) {
        BitmapFactory.Options size = readSize(pContext, pAssetPath);
        return new TiledTextureRegion(pBuildableBitmapTextureAtlas, size.outWidth, size.outHeight, pTileColumns,
                pTileRows);
    }

    private static BitmapFactory.Options readSize(Context pContext, String pAssetPath) {
        String path = sAssetBasePath + pAssetPath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = pContext.getAssets().open(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open asset " + path, e);
        }
        return options;
    }
}

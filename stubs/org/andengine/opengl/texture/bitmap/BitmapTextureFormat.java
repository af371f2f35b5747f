// Stand-in for AndEngine, a game engine and renderer: the pixel format of a bitmap texture.
package org.andengine.opengl.texture.bitmap;

public enum BitmapTextureFormat {
    RGBA_4444
}

// Stand-in for AndEngine, a game engine and renderer: a bitmap texture atlas. Here it only names
// the kind of atlas a texture atlas builder fills.
package org.andengine.opengl.texture.atlas.bitmap;

public class BitmapTextureAtlas {
}

// Stand-in for AndEngine, a game engine and renderer: a source of pixels for a bitmap texture
// atlas. Here it only names the kind of source a texture atlas builder places.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
}

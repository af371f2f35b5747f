// Stand-in for AndEngine, a game engine and renderer: how a texture is filtered.
package org.andengine.opengl.texture;

public class TextureOptions {

    public static final TextureOptions BILINEAR = new TextureOptions();

    private TextureOptions() {
    }
}

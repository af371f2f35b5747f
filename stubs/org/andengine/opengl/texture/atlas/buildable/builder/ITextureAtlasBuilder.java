// Stand-in for AndEngine, a game engine and renderer: places the sources of a texture atlas.
package org.andengine.opengl.texture.atlas.buildable.builder;

public interface ITextureAtlasBuilder<S, T> {

    class TextureAtlasBuilderException extends Exception {
    }
}

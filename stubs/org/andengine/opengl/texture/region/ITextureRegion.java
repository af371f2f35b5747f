// Stand-in for AndEngine, a game engine and renderer: a part of a texture that a sprite shows.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
}

// Stand-in for AndEngine, a game engine and renderer: the engine's texture manager, handed to
// texture atlases. Nothing is uploaded here.
package org.andengine.opengl.texture;

public class TextureManager {
}

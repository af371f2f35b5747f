// Stand-in for AndEngine, a game engine and renderer: the engine's vertex buffer manager, handed
// to sprites. Nothing is uploaded here.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}

// Stand-in for AndEngine, a game engine and renderer: a picture in the scene, kept with its size
// and texture region. Nothing is drawn, so preDraw is never called here.
package org.andengine.entity.sprite;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity {

    private final float mWidth;
    private final float mHeight;
    private final ITextureRegion mTextureRegion;
    private final VertexBufferObjectManager mVertexBufferObjectManager;

    public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        mWidth = pWidth;
        mHeight = pHeight;
        mTextureRegion = pTextureRegion;
        mVertexBufferObjectManager = pVertexBufferObjectManager;
    }

    protected void preDraw(GLState pGLState, Camera pCamera) {
    }
}

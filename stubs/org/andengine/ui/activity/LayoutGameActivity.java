// Stand-in for AndEngine, a game engine and renderer: an Activity whose content is a layout that
// holds the engine's RenderSurfaceView. onCreate runs the game steps in order: engine options,
// the engine, the content view, then resources, scene and populating the scene, each started by
// the callback of the one before. The engine starts when the scene is populated and stops when
// the activity is destroyed. Nothing is drawn.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

public abstract class LayoutGameActivity extends Activity implements IGameInterface {

    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;

    protected abstract int getLayoutID();

    protected abstract int getRenderSurfaceViewID();

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mEngine = new Engine(onCreateEngineOptions());
        onSetContentView();
        try {
            onCreateResources(new OnCreateResourcesCallback() {
                @Override
                public void onCreateResourcesFinished() {
                    createScene();
                }
            });
        } catch (Exception e) {
            throw asRuntimeException(e);
        }
    }

    protected void onSetContentView() {
        setContentView(getLayoutID());
        mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
    }

    private void createScene() {
        try {
            onCreateScene(new OnCreateSceneCallback() {
                @Override
                public void onCreateSceneFinished(Scene pScene) {
                    populateScene(pScene);
                }
            });
        } catch (Exception e) {
            throw asRuntimeException(e);
        }
    }

    private void populateScene(Scene pScene) {
        mEngine.setScene(pScene);
        try {
            onPopulateScene(pScene, new OnPopulateSceneCallback() {
                @Override
                public void onPopulateSceneFinished() {
                    mEngine.start();
                }
            });
        } catch (Exception e) {
            throw asRuntimeException(e);
        }
    }

    private static RuntimeException asRuntimeException(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    @Override
    protected void onDestroy() {
        mEngine.stop();
        super.onDestroy();
    }

    public Engine getEngine() {
        return mEngine;
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }
}

// Stand-in for AndEngine, a game engine and renderer: the root of what the engine shows, with
// its background.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;

public class Scene extends Entity {

    private Background mBackground;
    private boolean mBackgroundEnabled;

    public Scene() {
        super(0, 0);
    }

    public void setBackground(Background pBackground) {
        mBackground = pBackground;
    }

    public void setBackgroundEnabled(boolean pEnabled) {
        mBackgroundEnabled = pEnabled;
    }
}

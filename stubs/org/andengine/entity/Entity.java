// Stand-in for AndEngine, a game engine and renderer: a thing in the scene, with a position, a
// parent and children.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

public class Entity {

    private float mX;
    private float mY;
    private Entity mParent;
    private final List<Entity> mChildren = new ArrayList<>();

    public Entity(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    public void setX(float pX) {
        mX = pX;
    }

    public boolean hasParent() {
        return mParent != null;
    }

    public void attachChild(Entity pEntity) {
        pEntity.mParent = this;
        mChildren.add(pEntity);
    }

    public void detachChildren() {
        for (Entity child : mChildren) {
            child.mParent = null;
        }
        mChildren.clear();
    }
}

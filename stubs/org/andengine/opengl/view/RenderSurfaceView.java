// Stand-in for AndEngine, a game engine and renderer: the view the engine draws into, placed in
// layout XML. Here it is a plain View and nothing is drawn.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RenderSurfaceView extends View {

    public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }
}

// Stand-in for AndEngine, a game engine and renderer: would log the frame rate; nothing is drawn
// here, so it does nothing.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
}

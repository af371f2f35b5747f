// Stand-in for AndEngine, a game engine and renderer: anything the engine can be given to
// update. Only TimerHandler does anything here.
package org.andengine.engine.handler;

public interface IUpdateHandler {
}

// Stand-in for AndEngine, a game engine and renderer: what a TimerHandler calls when its time
// has passed.
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
    void onTimePassed(TimerHandler pTimerHandler);
}

// Stand-in for AndEngine, a game engine and renderer: a timer the Engine runs. Its callback runs
// once the seconds have passed; reset() sets it going again.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {

    private final float mTimerSeconds;
    private final ITimerCallback mTimerCallback;
    private boolean mTimerCallbackTriggered;

    public TimerHandler(float pTimerSeconds, ITimerCallback pTimerCallback) {
        mTimerSeconds = pTimerSeconds;
        mTimerCallback = pTimerCallback;
    }

    public float getTimerSeconds() {
        return mTimerSeconds;
    }

    public boolean isTimerCallbackTriggered() {
        return mTimerCallbackTriggered;
    }

    /** Called by the Engine when the seconds have passed. */
    public void onTimePassed() {
        mTimerCallbackTriggered = true;
        mTimerCallback.onTimePassed(this);
    }

    public void reset() {
        mTimerCallbackTriggered = false;
    }
}

// Stand-in for AndEngine, a game engine and renderer: its debug log, written to the Android log.
package org.andengine.util.debug;

import android.util.Log;

public class Debug {

    public static void e(Throwable pThrowable) {
        Log.e("AndEngine", "Error", pThrowable);
    }
}

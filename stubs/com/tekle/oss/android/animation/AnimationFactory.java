// Stand-in for a flip animation helper: AnimationFactory turns a ViewAnimator over to its next
// child with a flip-like animation. Only what the app calls.
package com.tekle.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT
    }

    /**
     * The shown child narrows to a line in the first half of duration, then the next child widens
     * from it in the second half. The narrowing has no side, so both directions look alike. The
     * listener (may be null) hears the second half, whose end is the end of the flip.
     */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir,
            Interpolator interpolator, Animation.AnimationListener listener, long duration) {
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(duration / 2);
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        in.setDuration(duration - duration / 2);
        in.setStartOffset(duration / 2);
        if (interpolator != null) {
            out.setInterpolator(interpolator);
            in.setInterpolator(interpolator);
        }
        in.setAnimationListener(listener);
        // Started on the two children themselves: the animator's own in/out animations are not
        // run everywhere (Robolectric's ViewAnimator only swaps the children), and the callers wait
        // for the listener.
        viewAnimator.getCurrentView().startAnimation(out);
        viewAnimator.showNext();
        viewAnimator.getCurrentView().startAnimation(in);
    }
}

/*
 * Base fragment with an empty window-focus hook for subclasses.
 */
package com.fensalia.selmemex.fragments;

import android.support.v4.app.Fragment;

public abstract class DefaultFragment extends Fragment {
    public void onActivityWindowFocused(boolean hasFocus) {
    }
}

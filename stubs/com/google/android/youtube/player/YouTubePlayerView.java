// Stand-in for the YouTube Android Player API: YouTubePlayerView, a plain View usable in layout
// XML. initialize() answers at once with success and a new player that only keeps what it is
// asked.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    /** Keeps the flags, the listener, the cued video id and whether play was asked. */
    private static class Player implements YouTubePlayer {
        private int fullscreenControlFlags;
        private OnFullscreenListener onFullscreenListener;
        private String videoId;
        private boolean playRequested;

        @Override
        public void addFullscreenControlFlag(int flag) {
            fullscreenControlFlags |= flag;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            onFullscreenListener = listener;
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            playRequested = false;
        }

        @Override
        public void play() {
            playRequested = true;
        }
    }
}

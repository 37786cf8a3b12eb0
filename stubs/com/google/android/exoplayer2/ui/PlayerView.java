package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import playback.StreamPlayer;

/** Stand-in for the video engine's player view, which draws nothing here. */
public class PlayerView extends FrameLayout {

    private StreamPlayer player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the flag; the library's view toggles its playback controls.
     */
    public void setUseController(boolean useController) {
    }

    public void setPlayer(StreamPlayer player) {
        this.player = player;
    }

    public StreamPlayer getPlayer() {
        return player;
    }
}

// Stand-in for ExoPlayer r1's PlayerControl: playing means the player's playWhenReady.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {

    private final ExoPlayer mPlayer;

    public PlayerControl(ExoPlayer player) {
        mPlayer = player;
    }

    public boolean isPlaying() {
        return mPlayer.getPlayWhenReady();
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }
}

package com.cybevel.sasasalsa.extras;

/**
 * Receives audio focus changes relayed by {@link AudioFocusHelper}.
 */
public interface MusicFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();
    /** Signals that audio focus was lost. */
    public void onLostAudioFocus(boolean canDuck);
}

// Stand-in for ExoPlayer r1's ExoPlaybackException: wraps the failure of opening or reading a stream.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

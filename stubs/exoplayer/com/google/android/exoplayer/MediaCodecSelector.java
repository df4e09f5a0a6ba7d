// Stand-in for ExoPlayer r1's MediaCodecSelector: only the DEFAULT selector is used.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}

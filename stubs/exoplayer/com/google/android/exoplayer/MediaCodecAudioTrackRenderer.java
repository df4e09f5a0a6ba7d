// Stand-in for ExoPlayer r1's MediaCodecAudioTrackRenderer: holds the source the player reads.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer {

    final ExtractorSampleSource mSource;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector selector) {
        mSource = source;
    }
}

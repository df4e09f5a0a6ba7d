// Stand-in for ExoPlayer r1's ExoPlayer interface: the members PlayerService uses.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    final class Factory {
        private Factory() {
        }

        /**
         * The renderer count is ignored here; ExoPlayer's factory sizes its player's renderer
         * arrays by it.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerStandIn();
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void prepare(MediaCodecAudioTrackRenderer renderer);

    void seekTo(long positionMs);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void stop();

    void release();
}

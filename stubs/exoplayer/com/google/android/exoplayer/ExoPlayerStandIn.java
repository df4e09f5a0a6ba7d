// Stand-in for ExoPlayer r1's player: reads the whole stream on a thread, then plays on SystemClock at 128 kbit/s.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.EOFException;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerStandIn implements ExoPlayer {

    /**
     * Duration is the byte count divided by this, not read from the media: 160000 bytes give 10000
     * ms.
     */
    private static final long BYTES_PER_MS = 16; // 128 kbit/s

    private final Handler mHandler;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private ExtractorSampleSource mSource;
    private volatile int mGeneration;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mPosition;
    private long mSince;
    private volatile long mLength = -1;
    private volatile long mRead;
    private boolean mDone;

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning() && mDone && getCurrentPosition() >= getDuration()) {
                sync();
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    ExoPlayerStandIn() {
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(MediaCodecAudioTrackRenderer renderer) {
        synchronized (this) {
            cancel();
            mLength = -1;
            mRead = 0;
        }
        mSource = renderer.mSource;
        mPosition = 0;
        mSince = SystemClock.uptimeMillis();
        mDone = false;
        setState(STATE_PREPARING);
        final int generation = mGeneration;
        final ExtractorSampleSource source = mSource;
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(generation, source);
            }
        }, "ExoPlayerStandIn-loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void read(final int generation, ExtractorSampleSource source) {
        try {
            long length = source.open();
            byte[] buffer = new byte[64 * 1024];
            long total = 0;
            int n;
            while ((n = source.read(buffer)) != -1) {
                long before = total;
                total += n;
                if (!publish(generation, total, length)) {
                    return;
                }
                // READY follows PREPARING as soon as any bytes arrive; unlike ExoPlayer, this
                // player never reports STATE_BUFFERING, including after a seek.
                if (before == 0 && total > 0) {
                    post(generation, new Runnable() {
                        @Override
                        public void run() {
                            sync();
                            setState(STATE_READY);
                            scheduleEnd();
                        }
                    });
                }
            }
            if (total == 0) {
                throw new EOFException("Empty stream");
            }
            post(generation, new Runnable() {
                @Override
                public void run() {
                    mLength = mRead;
                    mDone = true;
                    scheduleEnd();
                }
            });
        } catch (final Exception e) {
            post(generation, new Runnable() {
                @Override
                public void run() {
                    cancel();
                    for (Listener listener : mListeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                    setState(STATE_IDLE);
                }
            });
        } finally {
            source.close();
        }
    }

    private synchronized boolean publish(int generation, long total, long length) {
        if (generation != mGeneration) {
            return false;
        }
        mLength = length;
        mRead = total;
        return true;
    }

    private void post(final int generation, final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration) {
                    runnable.run();
                }
            }
        });
    }

    private synchronized void cancel() {
        mGeneration++;
        mHandler.removeCallbacks(mEndRunnable);
        if (mSource != null) {
            mSource.close();
            mSource = null;
        }
    }

    private boolean isRunning() {
        return mState == STATE_READY && mPlayWhenReady;
    }

    private void sync() {
        mPosition = getCurrentPosition();
        mSince = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEndRunnable);
        if (isRunning() && mDone) {
            mHandler.postDelayed(mEndRunnable, Math.max(0, getDuration() - getCurrentPosition()));
        }
    }

    private void setState(int state) {
        mState = state;
        notifyState();
    }

    private void notifyState() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    @Override
    public void seekTo(long positionMs) {
        mPosition = Math.max(0, positionMs);
        mSince = SystemClock.uptimeMillis();
        if (mState == STATE_ENDED && mPosition < getDuration()) {
            setState(STATE_READY);
        }
        scheduleEnd();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        sync();
        mPlayWhenReady = playWhenReady;
        notifyState();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlayWhenReadyCommitted();
                }
            }
        });
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public long getCurrentPosition() {
        // Position is SystemClock time since the last sync, not rendered audio, capped in READY
        // and ENDED at the bytes-read duration.
        long position = mPosition + (isRunning() ? SystemClock.uptimeMillis() - mSince : 0);
        return mState == STATE_READY || mState == STATE_ENDED ? Math.min(position, getDuration()) : position;
    }

    @Override
    public long getDuration() {
        long length = mLength;
        // Until the length is known this grows with the bytes read, where ExoPlayer reports
        // UNKNOWN_TIME.
        return (length >= 0 ? length : mRead) / BYTES_PER_MS;
    }

    @Override
    public int getBufferedPercentage() {
        long length = mLength;
        // Percentage of bytes read, not of buffered media time as in ExoPlayer.
        return length > 0 ? (int) Math.min(100, mRead * 100 / length) : 0;
    }

    @Override
    public void stop() {
        sync();
        cancel();
        if (mState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        stop();
        mListeners.clear();
    }
}

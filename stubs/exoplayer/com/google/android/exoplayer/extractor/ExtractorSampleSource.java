// Stand-in for ExoPlayer r1's ExtractorSampleSource: opens its URI through the data source and reads raw bytes.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

public class ExtractorSampleSource {

    private final Uri mUri;
    private final DefaultUriDataSource mDataSource;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        mUri = uri;
        mDataSource = dataSource;
    }

    /** Returns the stream's length in bytes, or -1 when unknown. */
    public long open() throws IOException {
        return mDataSource.open(mUri);
    }

    /** Returns the number of bytes read, or -1 at the end of the stream. */
    public int read(byte[] buffer) throws IOException {
        return mDataSource.read(buffer, 0, buffer.length);
    }

    public void close() {
        mDataSource.close();
    }
}

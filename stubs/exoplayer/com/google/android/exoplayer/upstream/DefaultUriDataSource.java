// Stand-in for ExoPlayer r1's DefaultUriDataSource: http(s) via HttpURLConnection, file/content/android.resource via ContentResolver.
package com.google.android.exoplayer.upstream;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a URI by its scheme and streams its bytes: http and https through an HttpURLConnection
 * with 8-second timeouts, and file, content and android.resource through the context's
 * ContentResolver. close releases both, and later reads throw.
 */
public class DefaultUriDataSource {

    private final Context mContext;
    private final String mUserAgent;
    private HttpURLConnection mConnection;
    private InputStream mStream;

    public DefaultUriDataSource(Context context, String userAgent) {
        mContext = context;
        mUserAgent = userAgent;
    }

    /** Opens the URI and returns its length in bytes, or -1 when unknown. */
    public long open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            mConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            mConnection.setRequestProperty("User-Agent", mUserAgent);
            mConnection.setConnectTimeout(8000);
            mConnection.setReadTimeout(8000);
            int code = mConnection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            mStream = mConnection.getInputStream();
            return mConnection.getContentLengthLong();
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            mStream = mContext.getContentResolver().openInputStream(uri);
            if (mStream == null) {
                throw new IOException("Cannot open " + uri);
            }
            return ContentResolver.SCHEME_FILE.equals(scheme) ? new File(uri.getPath()).length() : -1;
        }
        throw new IOException("Unsupported URI: " + uri);
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        InputStream stream = mStream;
        if (stream == null) {
            throw new IOException("Closed");
        }
        return stream.read(buffer, offset, length);
    }

    public synchronized void close() {
        try {
            if (mStream != null) {
                mStream.close();
            }
        } catch (IOException ignored) {
        }
        if (mConnection != null) {
            mConnection.disconnect();
        }
        mStream = null;
        mConnection = null;
    }
}

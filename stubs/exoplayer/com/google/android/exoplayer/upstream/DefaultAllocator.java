// Stand-in for ExoPlayer r1's DefaultAllocator: the stand-in player allocates nothing.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}

// Stand-in for the ExoPlayer library, which no registry this build reaches serves: only the playback state codes this app reads.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
}

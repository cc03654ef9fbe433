package com.zendemex.base.bean;

/**
 * Call state change of a video call; state 0 means the other side left the channel.
 */
public class VideoEvent {
    public int state;
}

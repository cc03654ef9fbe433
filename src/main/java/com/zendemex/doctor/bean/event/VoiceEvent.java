package com.zendemex.doctor.bean.event;

/**
 * Voice call step, carried in EventBusBean type 10008.
 */
public class VoiceEvent {

    public int start;

    public VoiceEvent(int start) {
        this.start = start;
    }
}

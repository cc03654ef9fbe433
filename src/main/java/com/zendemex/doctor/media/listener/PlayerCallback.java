/*
 * Declares a single callback, onPrepared, for a listener waiting on a player.
 */
package com.zendemex.doctor.media.listener;

public interface PlayerCallback {
    void onPrepared();
}

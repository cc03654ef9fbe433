package app.video.rtc;

/**
 * 对应着stats 回调
 */
public interface StatsCallback {

    /**
     * Runs once per engine stats event for every key registered through RtcManager.addCallback. No
     * stats are passed in.
     */
    void execute( );
}

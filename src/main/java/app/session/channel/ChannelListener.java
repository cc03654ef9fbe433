/*
 * EventChannel calls this with event types from dispatch and badge totals from setCount.
 */
package app.session.channel;

public interface ChannelListener {
    void onEvent(int notifyType);
}

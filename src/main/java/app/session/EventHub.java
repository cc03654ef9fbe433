/*
 * Builds a fixed tree of event channels in a shared singleton: primaryChannel and secondaryChannel
 * are registered under mainChannel, and mainChannel under broadcastChannel, while tertiaryChannel
 * stands on its own. scheduleDispatch later fires one dispatch on each of the three unparented
 * leaf channels from a background thread.
 */
package app.session;

import app.session.channel.ChannelListener;
import app.session.channel.EventChannel;

/**
 * 事件管理器
 */
public class EventHub {
    public static final int NOTIFY_CODE = 111_000;
    public static EventHub sInstance = new EventHub();

    public static EventHub getInstance() {
        return sInstance;
    }

    // 分配通道
    public EventChannel primaryChannel;

    public EventChannel secondaryChannel;

    public EventChannel tertiaryChannel;

    public EventChannel mainChannel;

    public EventChannel broadcastChannel;

    public EventHub() {
        primaryChannel = new EventChannel();
        secondaryChannel = new EventChannel();
        tertiaryChannel = new EventChannel();
        mainChannel = new EventChannel();
        broadcastChannel = new EventChannel();

        mainChannel.addChannel(primaryChannel);
        mainChannel.addChannel(secondaryChannel);

        // This listener and the two on broadcastChannel have empty bodies, so they do nothing with
        // any event type.
        mainChannel.addListener(new ChannelListener() {
            @Override
            public void onEvent(int notifyType) {

            }
        });

        broadcastChannel.addChannel(mainChannel);

        broadcastChannel.addListener(new ChannelListener() {
            @Override
            public void onEvent(int notifyType) {

            }
        });

        broadcastChannel.addListener(new ChannelListener() {
            @Override
            public void onEvent(int notifyType) {

            }
        });
    }

    /**
     * Each call starts a new thread; after 2000 ms it dispatches 5 on tertiaryChannel, then 2 on
     * primaryChannel, then 3 on secondaryChannel.
     */
    public void scheduleDispatch() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int contentType = 5;
                tertiaryChannel.dispatch(contentType);
                primaryChannel.dispatch(2);
                secondaryChannel.dispatch(3);
            }
        }.start();
    }


}

package app.session.channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a channel tree: events dispatched here reach this node's listeners and then its parents'. As a badge, a
 * node's count is its own plus its children's, and listeners get the new count.
 */
public class EventChannel {
    private final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
    private final List<EventChannel> children = new CopyOnWriteArrayList<>();
    private EventChannel parent;
    private int count;

    public void addChannel(EventChannel child) {
        child.parent = this;
        children.add(child);
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }

    public void dispatch(int notifyType) {
        for (EventChannel c = this; c != null; c = c.parent) {
            for (ChannelListener l : c.listeners) l.onEvent(notifyType);
        }
    }

    public int getCount() {
        int total = count;
        for (EventChannel child : children) total += child.getCount();
        return total;
    }

    public void setCount(int count) {
        this.count = count;
        for (EventChannel c = this; c != null; c = c.parent) {
            int total = c.getCount();
            for (ChannelListener l : c.listeners) l.onEvent(total);
        }
    }

    public void clear() {
        listeners.clear();
        count = 0;
    }
}

package app.callback;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a second message hook, onMessage2, to the Callback methods; a listener overrides the hooks it needs.
 */
public interface SocketCallback extends Callback {

    @Override
    default void onDone() {
    }

    @Override
    default void onMessage(@NotNull String message) {
    }

    void onMessage2(String message);
}

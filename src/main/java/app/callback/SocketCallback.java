package app.callback;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a second message hook, onMessage2, to the Callback methods.
 */
public interface SocketCallback extends Callback {

    @Override
    void onDone();

    @Override
    void onMessage(@NotNull String message);

    void onMessage2(String message);
}

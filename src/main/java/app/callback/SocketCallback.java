package app.callback;

import o.e.a.d_2;

/**
 * Adds a second message hook, onMessage2, to the Callback methods.
 */
public interface SocketCallback extends Callback {

    @Override
    void onDone();

    @Override
    void onMessage(@d_2 String message);

    void onMessage2(String message);
}

/*
 * Static hooks that take a SocketCallback, one of them also taking a message string.
 */
package app.callback;

public final class SocketEventHelper {

    public static void notifyEvent(SocketCallback listener) {
    }

    public static void notifyEventWithMessage(SocketCallback listener, String message) {
    }
}

package app.consult.prefs;

import com.dubmic.basic.log.Log;

/**
 * Logs every uncaught exception before handing it to the handler that was there before.
 */
public class AppMonitor implements Thread.UncaughtExceptionHandler {
    private static AppMonitor instance;
    private Thread.UncaughtExceptionHandler previous;
    private boolean started;

    public static synchronized AppMonitor getInstance() {
        if (instance == null) {
            instance = new AppMonitor();
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e("AppMonitor", "uncaught in " + thread.getName(), e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}

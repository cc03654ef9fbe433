/*
 * Holds the process-wide log settings that Log and ActionAgent read: the output loger, the lowest
 * priority that prints, and the uploader. Every field is volatile, so a setter called on one
 * thread is seen by logging on other threads.
 */
package com.dubmic.basic.log;

import com.dubmic.basic.log.impl.SystemLogImpl;

/** Where Log writes (the loger; null writes nothing), from which android.util.Log priority on, and who uploads logs. */
public class Config {
    public interface Loger {
        void println(int priority, String tag, String msg, Throwable tr);
    }

    /**
     * At 0, every android.util.Log priority passes the check in print.
     */
    private static volatile int level = 0;
    private static volatile Loger loger = new SystemLogImpl();
    private static volatile Sender sender;

    public static void seLevel(int level) {
        Config.level = level;
    }

    public static void setLoger(Loger loger) {
        Config.loger = loger;
    }

    public static void setSender(Sender sender) {
        Config.sender = sender;
    }

    static Sender getSender() {
        return sender;
    }

    static void print(int priority, String tag, String msg, Throwable tr) {
        // The loger is read once into a local, so a setLoger(null) from another thread cannot land
        // between the null check and the call.
        Loger out = loger;
        if (out != null && priority >= level) out.println(priority, tag, msg, tr);
    }
}

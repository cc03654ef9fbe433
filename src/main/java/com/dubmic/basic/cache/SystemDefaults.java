package com.dubmic.basic.cache;

/** Values of the device and install kept across restarts, apart from the user's (see UserDefaults.init). */
public class SystemDefaults extends UserDefaults {
    private static SystemDefaults instance;

    private SystemDefaults() {
        super("system_defaults");
    }

    public static synchronized SystemDefaults getInstance() {
        if (instance == null) instance = new SystemDefaults();
        return instance;
    }
}

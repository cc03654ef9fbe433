/*
 * Wraps SharedPreferences as typed get and set by key under a named file, one instance per name.
 * init(Context) records one application context that all instances share. Each instance opens its
 * file lazily and reopens it when that context changes. getInstance serves the "user_defaults"
 * file, and SystemDefaults subclasses this class for "system_defaults". Writes use apply(), so
 * reads see them at once while the disk write happens later.
 */
package com.dubmic.basic.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** Values of the signed-in user kept across restarts (SharedPreferences). The application calls init(Context) first. */
public class UserDefaults {
    /**
     * Shared by every instance, SystemDefaults included; only init sets it.
     */
    private static Context context;
    private static UserDefaults instance;

    private final String name;
    private SharedPreferences preferences;
    private Context preferencesContext;

    protected UserDefaults(String name) {
        this.name = name;
    }

    public static synchronized void init(Context context) {
        // Uses the application context so that no Activity is held, and falls back to the given
        // context if there is none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (UserDefaults.context != app) {
            // another application object (a new process; under the test host, each test's) reads its own preferences
            UserDefaults.context = app;
            // Only the user store is dropped; SystemDefaults keeps its instance, and prefs()
            // switches that instance to the new context's file.
            instance = null;
        }
    }

    public static synchronized UserDefaults getInstance() {
        if (instance == null) instance = new UserDefaults("user_defaults");
        return instance;
    }

    /**
     * Compares the cached preferences against the current context on every call, so a store
     * created before a later init still moves to the new context's file.
     */
    private synchronized SharedPreferences prefs() {
        if (preferences == null || preferencesContext != context) {
            // Every get, set and remove passes through here, so any of them fails before init.
            if (context == null) throw new IllegalStateException("UserDefaults.init(Context) was not called");
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            preferencesContext = context;
        }
        return preferences;
    }

    public String getValue(String key, String def) { return prefs().getString(key, def); }
    public int getValue(String key, int def) { return prefs().getInt(key, def); }
    public long getValue(String key, long def) { return prefs().getLong(key, def); }
    public boolean getValue(String key, boolean def) { return prefs().getBoolean(key, def); }

    public void setValue(String key, String value) { prefs().edit().putString(key, value).apply(); }
    public void setValue(String key, int value) { prefs().edit().putInt(key, value).apply(); }
    public void setValue(String key, long value) { prefs().edit().putLong(key, value).apply(); }
    public void setValue(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }

    public void remove(String key) { prefs().edit().remove(key).apply(); }
}

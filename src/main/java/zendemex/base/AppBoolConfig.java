/*
 * Boolean settings come from one private preferences file. Until init binds it, every lookup
 * returns the caller's default. hasAny is true if at least one key is stored as true, and false
 * for an empty key list.
 */
package zendemex.base;

import android.content.Context;
import android.content.SharedPreferences;

/** BoolConfig read from the app's "bool_config" preferences, bound by init. */
public class AppBoolConfig implements BoolConfig {
    private static final AppBoolConfig INSTANCE = new AppBoolConfig();
    private SharedPreferences prefs;

    public static AppBoolConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context keeps the preferences from tying up an activity.
        prefs = context.getApplicationContext().getSharedPreferences("bool_config", Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // This null check is what makes calls before init return defaultValue without failing.
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    @Override
    public boolean normalize(boolean value) {
        // Values are passed back unchanged.
        return value;
    }

    @Override
    public boolean hasAny(String... keys) {
        for (String key : keys) {
            if (getBoolean(key, false)) return true;
        }
        return false;
    }
}

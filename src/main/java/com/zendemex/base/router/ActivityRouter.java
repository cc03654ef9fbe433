package com.zendemex.base.router;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen by class, optionally finishing the one it was opened from.
 */
public class ActivityRouter {
    private static final ActivityRouter INSTANCE = new ActivityRouter();

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    public void startActivity(Class<? extends Activity> target, boolean finishCurrent, Activity from) {
        if (from == null) {
            return;
        }
        from.startActivity(new Intent(from, target));
        if (finishCurrent) {
            from.finish();
        }
    }
}

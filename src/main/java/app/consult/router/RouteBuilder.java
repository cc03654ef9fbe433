/*
 * Builds an explicit Intent from a class name and the extras gathered through chained with calls,
 * then starts that activity. create and with fill one Bundle. navigate and navigateForResult each
 * copy it into a fresh Intent and do nothing for a null context or an empty class name. Both may
 * finish the calling activity after starting the new one.
 */
package app.consult.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Opens a screen by its class name with the extras collected by with().
 */
public class RouteBuilder {
    private final Bundle extras = new Bundle();

    public static RouteBuilder create() {
        return new RouteBuilder();
    }

    /**
     * Stores each value under its own Bundle type. Integer, Long, Boolean and String are tested
     * before Serializable because they are Serializable too, and any other object is stored as its
     * toString text. A null becomes a null String extra.
     */
    public RouteBuilder with(String key, Object value) {
        if (value == null) {
            extras.putString(key, null);
        } else if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            extras.putString(key, (String) value);
        } else if (value instanceof Serializable) {
            extras.putSerializable(key, (Serializable) value);
        } else {
            extras.putString(key, value.toString());
        }
        return this;
    }

    private Intent intent(Context context, String className) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        intent.putExtras(extras);
        return intent;
    }

    public void navigate(String className, boolean finish, Context context) {
        if (context == null || TextUtils.isEmpty(className)) {
            return;
        }
        Intent intent = intent(context, className);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void navigateForResult(String className, boolean finish, Activity activity, int requestCode) {
        if (activity == null || TextUtils.isEmpty(className)) {
            return;
        }
        activity.startActivityForResult(intent(activity, className), requestCode);
        if (finish) {
            activity.finish();
        }
    }
}

/*
 * Tells whether runtime permissions still have to be requested. The single form compares
 * ContextCompat's result with PERMISSION_GRANTED. The array form returns true at the first
 * permission not granted, and false for an empty array.
 */
package app.consult.prefs;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission check: true when a permission still has to be requested.
 */
public class PermissionUtils {
    public static boolean needsRequest(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean needsRequest(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (needsRequest(context, permission)) {
                return true;
            }
        }
        return false;
    }
}

package com.app.main.helper;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/** The count on the app's launcher icon; 0 removes it. Launchers that show no count are left alone. */
public class DesktopBadgeHelper {
    public static void updateDesktopBadge(int count, Context context) {
        if (context != null) ShortcutBadger.applyCount(context.getApplicationContext(), count);
    }
}

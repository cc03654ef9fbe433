package com.zendemex.base.util;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Null-safe string and list checks.
 */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Case-insensitive, so "#ffffff" and "#FFFFFF" are the same; two nulls are the same.
     */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isListNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }
}

/*
 * Stores and reads typed values in one named SharedPreferences file. The runtime class of the
 * value passed in picks the typed getter or putter. When `getValue` or `putValue` gets a null
 * context, it uses the application instance instead. Every write goes through `ApplyCompat`, which
 * looks up `Editor.apply` once by reflection and uses a synchronous `commit` when that lookup or
 * call fails.
 */
package app.card.factory;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendemex.doctor.MyApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharePreferences存储键值对实现
 *
 */
public class AppPrefs {
    public static final String PREFS_NAME = "17caipiao_data";

    /**
     * The class of defValue picks the getter, so a stored int is read by passing an Integer such
     * as 0. A defValue of any other type, or null, returns null without reading. A key stored
     * under a different type makes the Android getter throw ClassCastException.
     */
    public static Object getValue(Context context, String key, Object defValue) {
        if (context == null) {
            context = MyApplication.getAppInstance();
        }
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        if (defValue instanceof String) return settings.getString(key, (String) defValue);
        if (defValue instanceof Integer) return settings.getInt(key, (Integer) defValue);
        if (defValue instanceof Boolean) return settings.getBoolean(key, (Boolean) defValue);
        if (defValue instanceof Float) return settings.getFloat(key, (Float) defValue);
        if (defValue instanceof Long) return settings.getLong(key, (Long) defValue);
        return null;
    }

    /**
     * Types other than the five handled ones are saved as their toString() text, so reading them
     * back needs a String default in getValue.
     */
    public static void putValue(Context context, String key, Object defValue) {
        if (context == null) {
            context = MyApplication.getAppInstance();
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        if (defValue instanceof String)
            editor.putString(key, (String) defValue);
        else if (defValue instanceof Integer)
            editor.putInt(key, (Integer) defValue);
        else if (defValue instanceof Boolean)
            editor.putBoolean(key, (Boolean) defValue);
        else if (defValue instanceof Float)
            editor.putFloat(key, (Float) defValue);
        else if (defValue instanceof Long)
            editor.putLong(key, (Long) defValue);
        else
            editor.putString(key, defValue.toString());
        ApplyCompat.apply(editor);
    }

    /*
     * 清空所有数据
     */
    public static void clear(Context ctx) {
        // Unlike getValue and putValue, this method and the others below use ctx directly, so they
        // need a non-null context.
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.clear();
        ApplyCompat.apply(editor);
    }

    /*
     * 移除
     */
    public static void remove(Context ctx, String key) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.remove(key);
        ApplyCompat.apply(editor);
    }

    /*
     * 是否含有
     */
    public static boolean contains2(Context ctx, String key) {
        return ctx.getSharedPreferences(PREFS_NAME, 0).contains(key);
    }

    /*
     * 获取所有NV
     */
    public static Map<String, ?> getAll2(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, 0).getAll();
    }

    /**
     * Writes through `Editor.apply` when reflection can reach it, and otherwise through `commit`.
     */
    public static class ApplyCompat {

        /**
         * Resolved once, when the class loads; null means apply could not be found, and every
         * write then commits.
         */
        public static final Method applyMethod = getApplyMethod();

        public static Method getApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fallback
            }
            return null;
        }

        /**
         * The early return after a successful invoke keeps the editor from being written a second
         * time by commit.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
            }
            // Reached when applyMethod is null or the reflective call failed; commit writes
            // synchronously on the calling thread.
            editor.commit();
        }
    }
}

/*
 * Keeps booleans, numbers and strings natively in a single SharedPreferences file and saves any
 * other object, list or map as Gson JSON text under its key. `init` must run before the static
 * readers and writers, because the constructor is what sets the shared static `prefs`. Writers
 * choose an encoding from a value's simple class name, and readers take the matching path back:
 * `getValue` deserializes into the default's class, `getList` parses a JSON array and `getMap`
 * parses a JSON object. Each writer reports whether its put succeeded, then applies the edit
 * asynchronously.
 */
package app.card.factory;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendemex.base.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class JsonPrefs {
    /**
     * Only used by init to decide whether to construct; all methods work through the static prefs.
     */
    public static JsonPrefs instance;

    /**
     * 单一化SharedPreferences文件
     */
    public static SharedPreferences prefs;

    // 初始化SharedPreferences
    public JsonPrefs(Context context, String prefName) {
        // Every construction overwrites the shared static prefs, so a direct `new JsonPrefs(...)`
        // switches the file for all callers.
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 第一次调用，初始化
     */
    public static void init(Context context, String prefName) {
        // The first call fixes the file; later calls with another prefName are ignored while
        // instance is set.
        if (instance == null) {
            instance = new JsonPrefs(context, prefName);
        }
    }

    /**
     * putValue
     */
    public static boolean putValue(String key, Object value) {
        boolean isSucc = false;
        SharedPreferences.Editor editor = prefs.edit();
        // Dispatches on the simple class name. For example, a Double matches no case, so Gson
        // saves it as the string "1.5", and getValue with a Double default reads it back through
        // Gson.
        String type = value.getClass().getSimpleName();
        try {
            switch (type) {
                case "Boolean":
                    editor.putBoolean(key, (Boolean) value);
                    break;
                case "Long":
                    editor.putLong(key, (Long) value);
                    break;
                case "Float":
                    editor.putFloat(key, (Float) value);
                    break;
                case "String":
                    editor.putString(key, (String) value);
                    break;
                case "Integer":
                    editor.putInt(key, (Integer) value);
                    break;
                default:
                    String jsonStr = new Gson().toJson(value);
                    editor.putString(key, jsonStr);
                    break;
            }
            // isSucc becomes true only if the put did not throw; apply on the next line runs
            // either way.
            isSucc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply is asynchronous, so the returned flag reports the put, not the disk write.
        editor.apply();
        return isSucc;
    }

    public static <T> boolean putList(String key, List<T> value) {
        // The element type comes from the first element only. An empty list takes the default
        // branch and is saved as "[]". A list whose first element is a String but which holds an
        // Integer later fails its cast; the exception is caught, nothing is put, and the method
        // returns false.
        String name = value.isEmpty() ? "" : value.get(0).getClass().getSimpleName();
        SharedPreferences.Editor editor = prefs.edit();
        JsonArray array = new JsonArray();
        boolean isSucc = false;
        try {
            switch (name) {
                case "Boolean":
                    for (int i = 0; i < value.size(); i++) {
                        array.add((Boolean) value.get(i));
                    }
                    break;
                case "Long":
                    for (int i = 0; i < value.size(); i++) {
                        array.add((Long) value.get(i));
                    }
                    break;
                case "Float":
                    for (int i = 0; i < value.size(); i++) {
                        array.add((Float) value.get(i));
                    }
                    break;
                case "String":
                    for (int i = 0; i < value.size(); i++) {
                        array.add((String) value.get(i));
                    }
                    break;
                case "Integer":
                    for (int i = 0; i < value.size(); i++) {
                        array.add((Integer) value.get(i));
                    }
                    break;
                default:
                    Gson gson = new Gson();
                    for (int i = 0; i < value.size(); i++) {
                        array.add(gson.toJsonTree(value.get(i)));
                    }
                    break;
            }
            // Saved as JSON array text, which getList parses back element by element.
            editor.putString(key, array.toString());
            isSucc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
        return isSucc;
    }

    public static <K, V> boolean putMap(String key, Map<K, V> map) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String value;
        boolean isSucc = false;
        try {
            // Gson writes the map as a JSON object; getMap reads its keys back as Strings.
            value = gson.toJson(map);
            editor.putString(key, value);
            isSucc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
        return isSucc;
    }

    @SuppressWarnings("unchecked")
    public static Object getValue(String key, Object defValue) {
        Object obj;
        // The same simple-name dispatch as putValue, so the default's class must match the type
        // the key was written with.
        String name = defValue.getClass().getSimpleName();
        try {
            switch (name) {
                case "Boolean":
                    obj = prefs.getBoolean(key, (Boolean) defValue);
                    return obj;
                case "Long":
                    obj = prefs.getLong(key, (Long) defValue);
                    return obj;
                case "Float":
                    obj = prefs.getFloat(key, (Float) defValue);
                    return obj;
                case "String":
                    obj = prefs.getString(key, (String) defValue);
                    return obj;
                case "Integer":
                    obj = prefs.getInt(key, (Integer) defValue);
                    return obj;
                default:
                    Gson gson = new Gson();
                    String result = prefs.getString(key, "");
                    // An absent key or empty text returns defValue; otherwise the JSON is
                    // deserialized into defValue's runtime class.
                    if (!result.equals("") && result.length() > 0)
                        return gson.fromJson(result, defValue.getClass());
                    return defValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Returns a new empty list in every case; the stored text only decides whether clear() runs on
     * that already empty list.
     */
    public static <T> List<T> getEmptyList(String key, Class<T> classOfT) {
        StringBuilder sb = new StringBuilder();
        List<T> list = new ArrayList<>();
        sb.append(prefs.getString(key, ""));
        if (!StringUtil.isEmpty(sb.toString()))
            list.clear();
        return list;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> List<T> getList(String key, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        String result = prefs.getString(key, "");
        // An absent key gives an empty list. Text that is not a JSON array makes getAsJsonArray
        // throw, and that is not caught here.
        if (!result.equals("") && result.length() > 0) {
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(result).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement element : array) {
                list.add(gson.fromJson(element, clazz));
            }
        }
        return list;
    }

    public static <V> HashMap<String, V> getMap(String key, Class<V> clazz) {
        String result = prefs.getString(key, "");
        HashMap<String, V> map = new HashMap<>();
        // An absent key or empty text gives an empty map.
        if (result.isEmpty())
            return map;
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // Needs a JSON object. Each value is deserialized into clazz, so {"a":1,"b":2} with
        // Integer.class gives a→1 and b→2.
        JsonObject obj = parser.parse(result).getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entries = obj.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> element = iterator.next();
            map.put(element.getKey(), gson.fromJson(element.getValue(), clazz));
        }
        obj.toString();
        return map;
    }
}

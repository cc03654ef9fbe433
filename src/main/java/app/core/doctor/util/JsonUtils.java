package app.core.doctor.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON text read with Gson into a tree, and an object's members as strings.
 */
public class JsonUtils {
    public static JsonParser parser() {
        return new JsonParser();
    }

    /**
     * The members of a JSON object: strings as they are, other values as JSON; anything else gives an empty map.
     */
    public static Map<String, String> toMap(JsonElement element) {
        Map<String, String> map = new HashMap<>();
        if (element == null || !element.isJsonObject()) {
            return map;
        }
        JsonObject object = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}

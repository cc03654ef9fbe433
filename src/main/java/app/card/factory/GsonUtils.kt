package app.card.factory

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * parseList and parseSingle take T at the call site (reified), so Gson builds T objects rather
 * than maps.
 */
object GsonUtils {
    val instance get() = this
    internal class ListTypeToken : TypeToken<Any>()
    internal class BeanTypeToken : TypeToken<Any>()

    inline fun <reified T> parseList(json: String): List<T> {
        return Gson().fromJson<ArrayList<T>>(json, object : TypeToken<ArrayList<T>>() {}.type)
    }

    /**
     * @param json      object to convert
     * @param typeToken target type, like object : TypeToken<HashMap<String, Bean>>() {}.type
     * @param <T>       type,  like HashMap<String, Bean>
     * @return the object converted to the target type
     */
    fun <T> parseArray(json: Any, typeToken: Type): T {
        // Round-trips through JSON so one shape, such as a map, can be re-read as the type
        // typeToken names.
        val gson = GsonBuilder().create()
        return gson.fromJson(gson.toJson(json), typeToken)
    }

    /**
     * @param obj      object to convert
     * @param classOfT bean  class C
     * @param <T>      bean type parameters T
     * @return bean object converted from obj
     */
    fun <T> parseBean(obj: Any?, classOfT: Class<T>?): T {
        // Serializes obj and reads it back as classOfT, producing a separate instance rather than
        // a cast of obj.
        val gson = Gson()
        return gson.fromJson(gson.toJson(obj), classOfT)
    }

    /**
     * @param obj object to convert
     * @return object converted from obj
     */
    fun <T> parseWithType(obj: Any?, type: Type): T {
        val gson = Gson()
        return gson.fromJson(if (obj is String) obj else gson.toJson(obj), type)
    }

    inline fun <reified T> parseSingle(obj: Any?): T {
        val type = object : TypeToken<T>() {}.type
        val gson = Gson()
        return gson.fromJson(gson.toJson(obj), type)
    }
}

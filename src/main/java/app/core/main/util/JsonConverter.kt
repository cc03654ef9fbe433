package app.core.main.util

import com.google.gson.Gson
import java.lang.reflect.Type

/** Re-reads an object as another type by writing it to JSON and parsing it back (maps from Gson become beans). */
object JsonConverter {
    fun convert(obj: Any?, type: Type): Any? {
        val gson = Gson()
        return gson.fromJson<Any>(gson.toJson(obj), type)
    }
}

package app.core.doctor.ui.login

import android.content.Context
import java.io.File

/** Files copied out of the app's assets into its cache dir, their paths kept under a key. */
class CacheManage(context: Context) {

    private val prefs = context.getSharedPreferences("cache_manage", Context.MODE_PRIVATE)

    val dir: File = File(context.cacheDir, "cache_manage")

    /** The kept path, or null when none was kept or the file is gone. */
    fun get(key: String): String? = prefs.getString(key, null)?.takeIf { File(it).exists() }

    fun put(key: String, path: String) {
        prefs.edit().putString(key, path).apply()
    }
}

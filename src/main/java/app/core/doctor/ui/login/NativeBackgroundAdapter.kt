package app.core.doctor.ui.login

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.widget.VideoView
import java.io.File
import java.util.concurrent.ExecutorService

/**
 * Plays an asset video muted and looped as a page background: the asset is copied once into the
 * cache (on [executor]) and its path kept in [cacheManage] under [key].
 */
class NativeBackgroundAdapter(
    private val cacheManage: CacheManage,
    private val executor: ExecutorService?,
    private val context: Context,
    private val key: String,
    private val assetPath: String
) {

    /** Fills [container] with [color] and plays the video in it; again on each call (e.g. onResume). */
    fun play(container: ViewGroup, color: String) {
        container.setBackgroundColor(Color.parseColor(color))
        val cached = cacheManage.get(key)
        if (cached != null) {
            show(container, cached)
            return
        }
        executor?.execute {
            val path = copyAsset() ?: return@execute
            cacheManage.put(key, path)
            container.post { show(container, path) }
        }
    }

    private fun copyAsset(): String? = try {
        val file = File(cacheManage.dir, assetPath)
        file.parentFile?.mkdirs()
        context.assets.open(assetPath).use { input -> file.outputStream().use { input.copyTo(it) } }
        file.absolutePath
    } catch (e: Exception) {
        // No such asset: the colour stays as the background
        Log.w("NativeBackground", "copy $assetPath failed", e)
        null
    }

    private fun show(container: ViewGroup, path: String) {
        val videoView = container.findViewWithTag<VideoView>(key) ?: VideoView(context).also {
            it.tag = key
            it.setOnPreparedListener { player ->
                player.isLooping = true
                player.setVolume(0f, 0f)
            }
            it.setVideoURI(Uri.fromFile(File(path)))
            container.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        if (!videoView.isPlaying) videoView.start()
    }
}

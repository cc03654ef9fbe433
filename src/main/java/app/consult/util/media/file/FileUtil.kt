package app.consult.util.media.file

import java.io.File

/** Sizes of local media files. */
object FileUtil {
    /** The file's size in the unit [unit]: 1 bytes, 2 KB, 3 MB, 4 GB (a missing file is 0). */
    fun getFileSize(path: String, unit: Int): Double {
        val bytes = File(path).length().toDouble()
        return when (unit) {
            2 -> bytes / 1024
            3 -> bytes / (1024 * 1024)
            4 -> bytes / (1024 * 1024 * 1024)
            else -> bytes
        }
    }
}

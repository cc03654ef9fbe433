/*
 * Resolves a Uri to a file path and lists image Uris from MediaStore, querying through the
 * ContentResolver of the application held by AppContext. Both query paths assert that the
 * application is non-null, so they throw if AppContext has none.
 */
package app.util

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore

/**
 * 提供获取媒体文件路径和获取设备中所有图片的 Uri 列表的方法。
 */
object MediaUtil {
    /**
     * 获取给定 Uri 的文件路径。
     */
    fun getFilePath(uri: Uri?): String? {
        if (uri == null) return null
        var filePath: String? = null
        val scheme = uri.scheme
        // A null or file scheme returns the Uri path directly; any scheme other than these and
        // content leaves filePath null.
        if (scheme == null) {
            // 如果 Uri 的 scheme 为 null，那么认为这是一个本地文件路径。
            filePath = uri.path
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            // 如果 Uri 的 scheme 为 "file"，那么认为这是一个本地文件路径。
            filePath = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            // 如果 Uri 的 scheme 为 "content"，那么认为这是一个 ContentProvider URI。
            val application = AppContext.instance.getApplication()!!
            application.apply {
                val projection = arrayOf(MediaStore.Images.ImageColumns.DATA)
                // Only the DATA column of the first row is read; a null cursor, an empty result or
                // a missing column leaves filePath null.
                val cursor = contentResolver.query(uri, projection, null, null, null)
                cursor?.apply {
                    if (moveToFirst()) {
                        val columnIndex = getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                        if (columnIndex > -1) {
                            filePath = getString(columnIndex)
                        }
                    }
                    // The cursor is closed after reading, whether or not a row matched.
                    close()
                }
            }

        }
        return filePath
    }

    /**
     * 获取设备中所有图片的 Uri 列表。
     */
    fun getImageUris(): List<Uri> {
        val mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val list = mutableListOf<Uri>()
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val application = AppContext.instance.getApplication()!!
        application.apply {
            val cursor = contentResolver.query(
                mediaUri,
                projection,
                null,
                null,
                null
            )
            cursor?.let {
                // getColumnIndexOrThrow throws if _ID is absent from the result.
                val columnIndex = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                while (it.moveToNext()) {
                    // The id of each row is appended as a path segment to the external images Uri,
                    // which gives content Uris in query order.
                    list.add(Uri.withAppendedPath(mediaUri, "" + it.getLong(columnIndex)))
                }
                it.close()
            }
        }
        return list
    }
}

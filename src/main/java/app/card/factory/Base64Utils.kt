/*
 * Converts strings to and from Base64 text through UTF-8 bytes. It returns an empty string if the
 * charset is reported as unsupported.
 */
package app.card.factory

import android.util.Base64
import java.io.UnsupportedEncodingException

object Base64Utils {
    /**
     * 解码数据
     * @param str 数据
     * @return 解码后的数据
     */
    fun decodeBase64(str: String): String {
        return try {
            val sub = Base64.decode(str.toByteArray(charset("UTF-8")), Base64.DEFAULT)
            String(sub)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 编码数据
     * @param str 数据
     * @return 编码后的数据
     */
    fun encodeBase64(str: String): String {
        return try {
            // DEFAULT wraps long output and appends a trailing newline, so "a" encodes to
            // "YQ==\n".
            Base64.encodeToString(str.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }
}

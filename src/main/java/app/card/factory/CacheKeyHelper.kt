/*
 * Turns any string into a cache key with Md5.md516Encode and falls back to the string's hashCode
 * in decimal.
 */
package app.card.factory

import com.dubmic.basic.utils.MD5 as Md5

/**
 * 生成缓存用的key：优先使用MD5，失败时退回hashCode
 */
object CacheKeyHelper {

    fun toCacheKey(key:String): String {
        var newKey: String
        try {
            newKey = Md5.md516Encode(key)
        } catch (e: Throwable) {
            // Any Throwable lands here. For example "abc" becomes "96354", and a negative hash
            // keeps its minus sign.
            newKey = key.hashCode().toString()
        }

        return newKey
    }

    private fun toHex(bs: ByteArray): String {
        val buf = StringBuilder()
        for (b in bs) {
            val i:Int = (b.toInt() and 0xff)
            var s = Integer.toHexString(i)
            if (s.length == 1) buf.append('0')
            buf.append(s)
        }
        return buf.toString()
    }
}

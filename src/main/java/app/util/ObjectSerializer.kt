/*
 * Converts objects to and from bytes with Java object streams over in-memory buffers. Both methods
 * swallow IOException, and ClassNotFoundException on read, by printing the stack trace and
 * returning null, so callers must treat null as failure.
 */
package app.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 对象序列化器，用于将对象序列化为字节数组，或从字节数组反序列化为对象。
 */
object ObjectSerializer {
    /**
     * 将对象序列化为字节数组。
     */
    fun <T> serialize(obj: T): ByteArray? {
        var byteArray: ByteArray? = null
        val byteArrayOutputStream = ByteArrayOutputStream()
        var objectOutputStream: ObjectOutputStream? = null
        try {
            objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(obj)
            objectOutputStream.flush()
            // The bytes are taken after flush so that buffered object data has reached the byte
            // stream.
            byteArray = byteArrayOutputStream.toByteArray()
        } catch (ex: IOException) {
            ex.printStackTrace()
        } finally {
            // Each close is wrapped separately, so a failure closing one stream still lets the
            // other close.
            try {
                byteArrayOutputStream.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            try {
                objectOutputStream?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return byteArray
    }

    /**
     * 从字节数组反序列化为对象。
     */
    fun <T> deserialize(byteArray: ByteArray?): T? {
        val byteArrayInputStream = ByteArrayInputStream(byteArray)
        var obj: T? = null
        var objectInputStream: ObjectInputStream? = null
        try {
            objectInputStream = ObjectInputStream(byteArrayInputStream)
            // Because T is erased, this cast is not checked here; the type is checked only where
            // the caller uses the result.
            obj = objectInputStream.readObject() as T
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            try {
                byteArrayInputStream.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            try {
                objectInputStream?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return obj
    }
}

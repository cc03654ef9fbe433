/*
 * Appends a message to a per-order text log, named after the order id, in a video folder under the
 * app's external files directory, encoded as GBK. Each call starts its own thread; the
 * synchronized lock covers only starting it, so writes from separate calls run outside the lock. A
 * new file starts with the package name and version name before the message.
 */
package app.card.factory

import app.util.AppContext as AppContextHolder
import app.consult.prefs.AuthChecker
import com.dubmic.basic.log.Log
import com.zendemex.base.BaseApplication
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset

object VideoLogUtils {

    @Synchronized
    fun saveToLocal(orderId: String, message: String) {
        Thread(object : Runnable {
            override fun run() {
                var bfw: BufferedWriter? = null
                try {
                    // getExternalFilesDir can return null; the !! then throws, and the catch below
                    // absorbs it like any other failure.
                    val parentSrc = BaseApplication.instance.getExternalFilesDir("")!!
                        .absolutePath + "/video"

                    Log.d("mylog", "parentSrc is $parentSrc")
                    val parentFile = File(parentSrc)
                    if (!parentFile.exists()) {
                        parentFile.mkdirs()
                    }
                    val childSrc = parentFile.absolutePath + "/" + orderId + ".txt"
                    val childFile = File(childSrc)
                    if (!childFile.exists()) {
                        childFile.createNewFile()
                        bfw = BufferedWriter(
                            OutputStreamWriter(
                                FileOutputStream(childFile),
                                Charset.forName("gbk")
                            )
                        )
                        val version = BaseApplication.instance.packageName + "当前版本：" + AuthChecker.getVersionName(
                            AppContextHolder.instance.getContext())
                        bfw.flush()
                        bfw.write(version)
                    } else {
                        bfw =
                            BufferedWriter(
                                OutputStreamWriter(FileOutputStream(childFile, true), "gbk")
                            )
                        // Together with the leading "\n" written next, each appended message
                        // follows an empty line.
                        bfw.newLine()
                    }
                    bfw.flush()
                    bfw.write("\n$message")

                    bfw.close()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    bfw?.close()
                }
            }
        }).start()
    }

}

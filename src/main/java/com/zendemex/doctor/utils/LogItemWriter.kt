/*
 * Serializes one LogItem to compact JSON and writes it to a .txt file named after its createTime,
 * inside the app cache's mkl folder; LogUtils.saveToLocal runs it on a new thread.
 */
package com.zendemex.doctor.utils

import com.google.gson.Gson
import com.zendemex.base.BaseApplication
import com.zendemex.doctor.bean.LogItem
import java.io.File
import java.io.FileWriter

class LogItemWriter(private val logItem: LogItem) :
    Runnable {

    override fun run() {
        try {
            val cacheRoot = BaseApplication.instance.cacheDir
            val cacheDir = File(cacheRoot.absolutePath + "/mkl")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            // Items sharing a createTime map to the same file, and FileWriter without append
            // replaces its content, so the later write wins.
            val cacheFile =
                File(cacheDir.absolutePath + "/" + logItem.createTime + ".txt")
            if (!cacheFile.exists()) {
                cacheFile.createNewFile()
            }
            //写入文件
            val writer =
                FileWriter(cacheFile.absolutePath)
            writer.write(Gson().toJson(logItem))
            writer.flush()
            writer.close()

        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }
}

/*
 * Builds LogItem records from the current user and build config, stores each as a JSON file in the
 * cache mkl folder through a background LogItemWriter thread, and later reads those files back.
 * Every method works on that same folder path, and getLocalLogItem(Boolean) calls the per-file
 * parser and decides which files to remove. Callers share instanceLazy, so the @Synchronized
 * methods all lock that one instance.
 */
package com.zendemex.doctor.utils

import app.consult.prefs.LogUtil
import com.dubmic.basic.http.net.ConfigConstant
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.BaseApplication
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.bean.ApiBean
import com.zendemex.doctor.bean.LogItem
import com.zendemex.doctor.bean.LogItemBean
import com.zendemex.doctor.bean.UserLog
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class LogUtils {
    companion object {
        /**
         * Created on first access; SYNCHRONIZED mode gives concurrent first callers the same
         * instance.
         */
        val instanceLazy: LogUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LogUtils()
        }
    }


    /**
     * 创建LogItem
     */
    fun createLogItem(
        event: Int,
        level: String?,
        className: String,
        method: String?,
        line: String?,
        message: String,
        url: String?,
        params: String?
    ): LogItem {

        // A null or empty level falls back by scheme: "info" when SCHEME contains "https",
        // otherwise "debug"; e.g. level null with SCHEME "http" gives "debug".
        val logLevel =
            if (level.isNullOrEmpty()) { if (ConfigConstant.SCHEME.contains("https")) "info" else "debug" } else level
        val createTime = System.currentTimeMillis()
        val application = MyApplication.getAppInstance()
        val logItemBean = LogItemBean(
            application.packageName,
            className,
            method,
            line,
            message,
            ApiBean(url, params)
        )
        // Without a display id the user is recorded as anonymous, with an empty nick and id 0.
        val userNick = if (CurrentData.user().hasDisplayId()) {
            CurrentData.user().memberBean.nickName
        } else {
            ""
        }
        val userId1 =
            if (CurrentData.user().hasDisplayId()) CurrentData.user().memberBean.id.toLong() else 0L
        val userLog = UserLog(userNick, userId1)


        // The second argument is left null; createTime also becomes the file name that
        // LogItemWriter uses.
        return LogItem(createTime, null, event, logLevel, logItemBean, userLog)
    }


    /**
     * 保存日志到本地
     */
    @Synchronized
    fun saveToLocal(
        logItem: LogItem
    ) {
        // The lock is released as soon as the thread starts, and the file write then runs on that
        // thread outside the lock.
        Thread(LogItemWriter(logItem)).start()
    }



    /**
     * 删除日志文件
     */
    fun delLocalLogItem(
        fileMame: String
    ): Boolean {

        // Returns false only when mkl exists but holds no entries; a missing folder or a name with
        // no match still returns true, and the delete result is ignored.
        val cacheRoot = BaseApplication.instance.cacheDir

        val cacheDir = File(cacheRoot.absolutePath + "/mkl")
        if (cacheDir.exists()) {
            if (cacheDir.listFiles().isNullOrEmpty()) {
                return false
            }
            val listFiles = mutableListOf<File>()
            listFiles.addAll(cacheDir.listFiles()!!)
            if (listFiles.isEmpty()) {
                return false
            }

            listFiles.forEach { f ->

                if (f.name == fileMame) {
                    f.delete()
                }

            }
        }

        return true
    }


    /**
     * 获取本地日志文件并解析为LogItem；deleteFile为true时删除全部文件，否则只删除解析失败的文件
     */
    @Synchronized
    fun getLocalLogItem(
        deleteFile:Boolean = false
    ): MutableList<LogItem> {

        val cacheRoot = BaseApplication.instance.cacheDir
        val mkDir = File(cacheRoot.absolutePath + "/mkl")
        val logItems = mutableListOf<LogItem>()
        val logItemsNull = mutableListOf<File>()
        if (mkDir.exists()) {
            if (mkDir.listFiles().isNullOrEmpty()) {
                return logItems
            }
            val fileTemp = mutableListOf<File>()

            fileTemp.addAll(mkDir.listFiles()!!)

            LogUtil.e(this.javaClass.simpleName,"初始------ size is ${fileTemp.size}")
            for (file in fileTemp) {
                val name = file.name
                if (name.contains(".txt")) {
                    // Calls the File overload, which returns null both for an empty file and for
                    // unreadable or malformed JSON.
                    val localLogItem = getLocalLogItem(file)

                    if (localLogItem != null) {
                        Log.d(this.javaClass.simpleName,"logItem is $localLogItem")
                        logItems.add(localLogItem)
                    } else {
                        LogUtil.e(this.javaClass.simpleName,"logItem is null")
                        logItemsNull.add(file)
                    }
                }
            }

            // With deleteFile true every listed entry is deleted, parsed or not and including
            // non-.txt ones; otherwise only .txt files that gave null are removed, so valid items
            // stay for the next read.
            if (deleteFile){
                fileTemp.forEach {
                    val delete = it.delete()
                    LogUtil.e(this.javaClass.simpleName,"删除结果---$delete --- size is ${fileTemp.size}")
                }
                fileTemp.clear()
            }else{
                logItemsNull.forEach {
                    it.delete()
                }

            }

            logItemsNull.clear()

        }



        return logItems
    }


    /**
     * 将文件解析成LogItem
     */
    @Synchronized
    fun getLocalLogItem(file: File): LogItem? {
        var reader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var logItem: LogItem? = null
        try {
            reader = InputStreamReader(FileInputStream(file))
            bufferedReader = BufferedReader(reader)
            val res = StringBuffer()
            var readLine: String? = null

            // Lines are joined without separators, which is enough for the single-line JSON that
            // Gson writes.
            while (bufferedReader.readLine().also { readLine = it } != null) {
                res.append(readLine)
            }


            if (res.isNotEmpty()) {
                logItem = Gson().fromJson<LogItem>(
                    res.toString(),
                    LogItem::class.java
                )
            }

            bufferedReader.close()
            reader.close()
            return logItem
        } catch (e: Exception) {
            // After an exception the method falls through and returns the null logItem; the
            // finally block closes the readers on every path, including after the explicit closes.
            e.printStackTrace()

            LogUtil.e(this.javaClass.simpleName,"logItem is error  ${e.message}  ---  ${e.cause}")
        } finally {
            reader?.close()
            bufferedReader?.close()
        }
        return logItem
    }
}

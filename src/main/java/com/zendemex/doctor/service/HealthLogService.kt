/*
 * Background job that reads locally stored log items and posts them to the server. onHandleWork
 * copies the stored items into a mutable list. uploadInBatches takes up to five items from its
 * front. uploadLogs stamps them and sends them as one JSON request, and UploadCallback receives
 * the result and either keeps or deletes the local copies.
 */
package com.zendemex.doctor.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.LogUploadTask as UploadLogTask
import com.dubmic.basic.http.HttpTool
import com.google.gson.Gson
import com.zendemex.doctor.bean.LogItem
import com.zendemex.doctor.utils.LogUtils
import io.reactivex.rxjava3.disposables.CompositeDisposable

class HealthLogService : JobIntentService() {

    /**
     * Holds the handle that HttpTool.start returns for each upload request.
     */
    private val disposables = CompositeDisposable()

    companion object {

        fun start(context: Context) {
            enqueueWork(context, HealthLogService::class.java, 2, Intent())
        }

    }

    override fun onHandleWork(intent: Intent) {

        val list = LogUtils.instanceLazy.getLocalLogItem(false)
        if (list.isEmpty()) {
            // 没有日志要上传，结束服务
            stopSelf()
        }
        LogUtil.e("HealthLog","log list is onHandleWork ---- ${list.size} ---  ${Thread.currentThread().name}")
        // The items are copied into an ArrayList because uploadInBatches removes each item as it
        // picks it.
        val logList = ArrayList<LogItem>()
        logList.addAll(list)
        uploadInBatches(logList)

    }

    /**
     * 分批上传
     */
    private fun uploadInBatches(list: ArrayList<LogItem>) {
        LogUtil.e("HealthLog","uploadLog ---- ${list.size} ---  ${Thread.currentThread().name}")
        val uploadList = ArrayList<LogItem>()
        // With seven stored items, five move into uploadList and two stay in list.
        while (uploadList.size < 5 && list.isNotEmpty()) {
            if (list.isNotEmpty()) {
                uploadList.add(list.removeAt(0))
            }
        }
        if (uploadList.isEmpty()) {
            // 没有日志要上传，结束服务
            stopSelf()
        } else {
            uploadLogs(uploadList)
            Thread.sleep(5000)
        }
    }

    /**
     * 上传日志
     */
    private fun uploadLogs(list: List<LogItem>) {

        if (list.isEmpty()) {
            return
        }
        val uploadLogTask = UploadLogTask()
        list.forEach {
            it.uploadTime = System.currentTimeMillis()
        }
        uploadLogTask.addParams("info", Gson().toJson(list))
        disposables.add(HttpTool.start(uploadLogTask, UploadCallback(list)))
    }

}

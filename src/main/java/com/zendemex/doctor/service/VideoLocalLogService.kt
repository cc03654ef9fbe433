/*
 * Uploads each regular file found in the app's external "video" directory, then reports each
 * successful upload as a log item to the log endpoint. onHandleWork fills fileQueue from that
 * directory and drains it, starting one asynchronous upload per file through createTaskAndUpload.
 * On success the file is deleted and createLogTaskAndUpload posts the log entry, whose callbacks
 * save or delete local log copies and call stopSelf once the queue is empty. Every request's
 * subscription goes into the shared disposables.
 */
package com.zendemex.doctor.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalUploadTask
import com.dubmic.basic.http.internal.ResultSubscribe
import com.dubmic.basic.http.oss.OssBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.doctor.bean.LogItem
import com.zendemex.doctor.utils.LogUtils
import com.zendemex.doctor.api.LogUploadTask
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import java.util.concurrent.LinkedBlockingDeque

class VideoLocalLogService: JobIntentService() {


    companion object {


        /**
         * Job id 5 identifies this service's work to JobIntentService, so every enqueue for it
         * should keep that id.
         */
        fun uploadLocalLogs(context: Context) {
            enqueueWork(
                context,
                VideoLocalLogService::class.java,
                5,
                Intent()
            )
        }
    }




    /**
     * This is recreated on each onHandleWork run, and the log callbacks read its size to decide
     * when to stop the service.
     */
    private var fileQueue: LinkedBlockingDeque<File>? = null
    private var disposables = CompositeDisposable()



    override fun onHandleWork(intent: Intent) {

        val fileParent = getExternalFilesDir("video")

        // A null result, as when external storage is unavailable, or a non-directory ends the work
        // at once.
        if (fileParent != null && fileParent.isDirectory) {
            fileQueue = LinkedBlockingDeque()
            fileParent.listFiles()?.forEach {
                Log.d("mylog", "file---" + it.name)

                // 当前文件不是一个标准文件，可能是目录，也可能是符号类型
                if (!it.isFile) return@forEach
                fileQueue?.add(it)
            }
            // fileQueue was assigned just above, so the non-null assertion holds here.
            if (fileQueue?.size!! > 0) {
                // The loop only starts uploads and does not wait for them, so onHandleWork can
                // return while requests are still pending.
                while (true) {
                    val fileItem = fileQueue?.poll()
                    if (fileItem != null) {
                        createTaskAndUpload(fileItem)
                    } else {
                        break
                    }
                }
            } else {
                stopSelf()
            }
        } else {
            stopSelf()
        }
    }


    private fun createTaskAndUpload(file: File) {
        val task = InternalUploadTask("50004", File(file.path))
        disposables.add(
            HttpTool.just(null, task, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultSubscribe(object : Response<OssBean> {
                    override fun onFailure(code: Int, msg: String) {
                        Log.d("mylog", "msg is $msg");
                    }

                    override fun onSuccess(bean: OssBean?) {
                        val item = LogUtils.instanceLazy.createLogItem(
                            1001,
                            null,
                            VideoLogService::class.java.simpleName,
                            "createTaskAndUpload",
                            "483",
                            "上传咨询日志-路径是---" + bean?.linkUrl + " -- " + file.name,
                            null,
                            null
                        )
                        createLogTaskAndUpload(listOf(item))
                        // The video is deleted only after a successful upload, so a failed file
                        // stays in the directory for the next run.
                        val delResult = file.delete()
                        Log.d("mylog", "上传路径是---" + bean?.linkUrl);
                        Log.d("mylog", " delResult1---" + delResult);
                    }

                    override fun onWillComplete(code: Int) {
                    }
                }), ErrorConsumer.instance))
    }

    private fun createLogTaskAndUpload(list: List<LogItem>) {

        // An empty list returns without sending a request.
        if (list.isEmpty()) return


        val task = LogUploadTask()

        list.forEach {
            it.uploadTime = System.currentTimeMillis()
        }

        // The whole list is sent as one JSON array under "info".
        task.addParams("info", Gson().toJson(list))
        // 日志上传成功之后，需要删除本地存储的日志
        disposables.add(HttpTool.start(task, object : Response<Any> {
            override fun onFailure(code: Int, msg: String?) {
                Log.d("HealthLog", "开始上传日志 -----  onFailure ")

                // On failure each item is written back to local storage so the entry is kept.
                list.forEach {
                    LogUtils.instanceLazy.saveToLocal(it)
                }

                // By now onHandleWork has normally drained the queue, so its size is 0 and this
                // request's result ends the service.
                if (fileQueue != null && fileQueue?.size == 0) {
                    this@VideoLocalLogService.stopSelf()
                }
            }

            override fun onSuccess(data: Any?) {
                Log.d("HealthLog", "开始上传日志 -----  success ")

                list.forEach {
                    // Local copies are named from createTime, so an item with createTime 12345
                    // deletes "12345.txt".
                    LogUtils.instanceLazy.delLocalLogItem(it.createTime.toString() + ".txt")
                }
                if (fileQueue != null && fileQueue?.size == 0) {
                    this@VideoLocalLogService.stopSelf()
                }
            }
        }))
    }

    /**
     * Prints the stack trace of any stream error, and one shared instance serves every upload
     * subscription.
     */
    class ErrorConsumer<T> @JvmOverloads constructor() :
        Consumer<Throwable> {
        companion object {
            val instance = ErrorConsumer<Any?>()
        }

        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }
}

/**
 * The upload log uses this alias, and simpleName still reports VideoLocalLogService.
 */
typealias VideoLogService = VideoLocalLogService

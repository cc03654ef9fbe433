/*
 * Downloads ad pictures and videos in the background. start packs both url lists and a download
 * type into an intent and enqueues it with job id 1. onHandleWork replaces the stored lists with
 * any non-null extras and starts one asynchronous download per url through HttpTool, saving into a
 * per-kind subdirectory of FileUtils.getDir. Files named by cache key are registered with
 * PlayService on the main thread when the result code is 1 and the type is 0.
 */
package com.zendemex.doctor.ui.adv

import android.app.Activity
import android.content.Intent
import androidx.core.app.JobIntentService
import app.card.factory.CacheKeyHelper
import app.consult.prefs.LogUtil
import com.aliyun.player.alivcplayerexpand.util.FileUtils
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.OnProgressListener
import com.dubmic.basic.http.OssDownloadTask
import com.zendemex.doctor.audio.play.PlayService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import ui.web.download.AdvDir
import java.io.File

class AdvService : JobIntentService() {

    /**
     * These lists persist across jobs; a job whose extra is missing reuses the previous job's
     * list.
     */
    private val videoList = ArrayList<String>()

    private val pictureList = ArrayList<String>()

    /**
     * Collects every download subscription started by this service instance.
     */
    private val disposables = CompositeDisposable()

    private var downloadType: Int = 0

    override fun onHandleWork(intent: Intent) {
        //分别解析图片和视频的列表进行下载
        val tmpList = intent.getStringArrayListExtra(KEY_LIST_PICTURE)
        if (tmpList != null) {
            pictureList.clear()
            pictureList.addAll(tmpList)
        }
        val tmpVideoList = intent.getStringArrayListExtra(KEY_LIST_VIDEO)
        if (tmpVideoList != null) {
            videoList.clear()
            videoList.addAll(tmpVideoList)
        }
        downloadType = intent.getIntExtra(KEY_DOWNLOAD_TYPE, 0)
        downloadPictureAndVideo()
    }

    private fun downloadPictureAndVideo() {
        // With both lists empty, stopSelf is called and no download starts.
        if (pictureList.isEmpty() && videoList.isEmpty()) {
            stopSelf()
            return
        }
        //下载图片
        for (picture in pictureList) {
            startDownLoading(picture, AdvDir.pictureDir())
        }
        //下载视频
        for (video in videoList) {
            startDownLoading(video, AdvDir.videoDir())
        }
    }

    /**
     * type is a directory name; matching videoDir gives .mp4, anything else .png, e.g. a picture
     * url saves as <cacheKey>.png under getDir + "/" + pictureDir. Empty urls are skipped.
     */
    private fun startDownLoading(url: String, type: String) {
        if (url.isEmpty()) {
            return
        }
        val cacheKey = CacheKeyHelper.toCacheKey(url)
        // Copied locally so the asynchronous callback uses the type of the job that started this
        // download, even if a later job changes the field.
        val currentDownloadType = downloadType
        val fileName = if (type == AdvDir.videoDir()) "$cacheKey.mp4" else "$cacheKey.png"
        val path = FileUtils.getDir(this@AdvService) + "/${type}"
        val file = File(path, fileName)
        LogUtil.e("mylog", "download filePath is " + file.absolutePath + " --- download url is " + url)
        val task = OssDownloadTask(url, file)
        disposables.add(HttpTool.just(null, task, object : OnProgressListener{
            override fun onStart(totalSize: Long) {

            }

            override fun onProgressChanged(progress: Long) {

            }

            override fun onFinish() {

            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
            if (result.data().result == 1 && currentDownloadType == 0) {
                PlayService.addDownloadedFile(url, file.absolutePath)
            }
        }, { throwable ->
            throwable.printStackTrace()
        }))
    }

    companion object {
        const val KEY_LIST_PICTURE = "list_picture"
        const val KEY_LIST_VIDEO = "list_video"
        const val KEY_DOWNLOAD_TYPE = "download_type"  //0 下载后交给PlayService 1 只下载
        /**
         * @param downloadType 0 下载后交给PlayService 1 只下载
         */
        fun start(activity: Activity, pictureList: ArrayList<String>, videoList: ArrayList<String>, downloadType: Int = 0) {
            val intent = Intent()
            intent.putStringArrayListExtra(KEY_LIST_PICTURE, pictureList)
            intent.putStringArrayListExtra(KEY_LIST_VIDEO, videoList)
            intent.putExtra(KEY_DOWNLOAD_TYPE, downloadType)
            // Every enqueue uses the same job id, 1.
            enqueueWork(activity, AdvService::class.java, 1, intent)
        }
    }
}

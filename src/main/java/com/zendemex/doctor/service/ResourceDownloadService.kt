/*
 * Background job that takes URLs and a download type from its intent extras. For "download_tff" it
 * saves each file under the external "tff" directory. downloadTff derives a file name from the URL
 * and skips names that already exist. When a download finishes, it inserts the name and path as a
 * HomeData row. downloadMood builds a cache path and reports through DownloadCallback.
 */
package com.zendemex.doctor.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import app.consult.prefs.LogUtil
import com.zendemex.base.util.StringUtil
import app.util.AppContext
import app.health.doctor.download.DownloadListener
import app.health.doctor.download.Downloader
import com.dubmic.basic.log.Log
import com.zendemex.base.dao.data.HomeData
import com.zendemex.base.dao.database.HealthDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ResourceDownloadService : JobIntentService() {


    private var urls: ArrayList<String>? = null

    private var type: String? = null

    companion object {

        const val URL_KEY = "url_key"
        const val TYPE_KEY = "type_key"
        const val DOWNLOAD_NORMAL = "download_normal"
        const val DOWNLOAD_TFF = "download_tff"

        fun start(context: Context,url:ArrayList<String>,type:String = DOWNLOAD_NORMAL) {

            val intent = Intent()
            intent.putExtra(TYPE_KEY,type)
            intent.putStringArrayListExtra(URL_KEY,url)
            enqueueWork(context, ResourceDownloadService::class.java, 4, intent)
        }
    }


    override fun onHandleWork(intent: Intent) {

        urls = intent.getStringArrayListExtra(URL_KEY)
        type = intent.getStringExtra(TYPE_KEY)

        if (type.isNullOrEmpty()) {
            stopSelf()
        } else if (urls.isNullOrEmpty()) {
            stopSelf()
        }
        if (type == DOWNLOAD_TFF) {
            val tff = getExternalFilesDir("tff")
            urls?.forEach {
                downloadTff(it,tff)
            }
        }

    }

    private fun downloadTff(url:String?,fileDir:File?) {
        if (url.isNullOrEmpty() || url=="null") {
            return
        }
        fileDir ?: return
        val npll = url.lastIndexOf("/") + 1
        val fileType = url.substring(npll)
        Log.d("downloadResource","fileType is $fileType")
        // The name must contain exactly one dot, so a.ttf passes while a.b.ttf or ttf returns
        // early.
        if (fileType.split(".").size != 2) {
            return
        }
        Log.d("downloadResource","fileDir is $fileDir")
        val tffFile = File(fileDir,fileType)
        // An existing file at that path skips both the download and the database insert.
        if (tffFile.exists()) {
            Log.d("downloadResource","tffFile exist")
            return
        }

        val tffPath = tffFile.absolutePath
        Downloader.download(url, tffPath, object : DownloadListener {

            override fun onStart() {

            }

            override fun onProgress(progress: Int) {

            }

            override fun onFinish(path: String) {
                // The insert runs in a GlobalScope coroutine on the IO dispatcher, outside this
                // service's lifetime; with no application, NullPointerException is thrown inside
                // that coroutine.
                GlobalScope.launch(Dispatchers.IO){
                    val dao = AppContext.getApplication()?.let {
                        HealthDatabase.getInstance(it)
                    }?.homeDao() ?: throw  NullPointerException()
                    // The row pairs the file name with the path chosen before the download, not
                    // the path the listener reports.
                    val homeData = HomeData(fileType,tffFile.absolutePath)
                    dao.insertHomeAsync(homeData)
                }

            }

            override fun onFail(errorInfo: String) {

            }
        })


    }

    private fun downloadMood(url:String?) {
        if (StringUtil.isEmpty(url)){
            return
        }
        url!!
        val pll = url.lastIndexOf('/')
        val fileName1 = url.substring(pll + 1)
        // For .../clip.mp4?v=3, fileName is clip.mp4 and name is v3; only fileName is used for the
        // target file.
        val split = fileName1.split("?")
        val name = split[1].replace("=","")
        val fileName = split[0]
        val filePath = File(getExternalFilesDir("cacheDownload"), "$fileName")
        LogUtil.e("download","filePath is ${filePath.absolutePath}")
        Downloader.download(url,filePath.absolutePath,DownloadCallback())
    }
}

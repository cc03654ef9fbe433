/*
 * Uploads files in two steps: the upload service is first asked for a signed upload config (an
 * OssBean), and the file is then posted as a form to the host in that config. Progress and outcome
 * go back through a ViewModelUploadProgressListener. The batch overload starts one single upload
 * per path and gathers outcomes in lists shared by a synchronized listener. It retries failed
 * paths in rounds up to retryLimit and publishes both lists through uploadResult. Helpers build
 * multipart parts from a File or a content Uri, and the Uri is read through the application's
 * ContentResolver.
 */
package com.zendemex.doctor.framework.vm

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import app.lib.doctor.support.base.global.AppGlobal
import com.dubmic.basic.http.NameValuePair
import com.dubmic.basic.http.oss.OssBean
import com.dubmic.basic.http.oss.OssFileRequest
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.listener.ViewModelUploadProgressListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URLConnection
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel

/**
 * 刷新li UploadViewModelImpl
 *
 */
open class UploadViewModelImplRefresh : IRefreshViewModel<Any>() {

    /**
     * Set only by uploadSingleFile, which posts the config on success and null otherwise.
     */
    private val ossBean = MutableLiveData<OssBean>()
    /**
     * Index 0 holds what onSuccess received, which is the OssBean linkUrl rather than the local
     * path, and index 1 holds the local paths that failed.
     */
    val uploadResult = MutableLiveData<Array<ArrayList<String>>>()


    //根据文件获取MIME类型eg:image/png
    fun getMimeType(file: File): String? {
        // The JDK file-name map looks only at the extension of the name, so a file without a known
        // extension yields null.
        val fileNameMap = URLConnection.getFileNameMap()
        return fileNameMap.getContentTypeFor(file.name)
    }

    /**
     * 上传文件
     *
     * @param localPath 本地文件地址
     * @param listener  回调
     */
    fun uploadFile(businessId: String, file: File, localPath: String, listener: ViewModelUploadProgressListener, showLoading: Boolean = true) {
        // Only businessId and the bare file name are sent to ask for the upload config; the file
        // contents are not sent in this step.
        val params = mutableMapOf<String, String>()
        params["businessId"] = businessId
        params["fileName"] = file.name
        if (showLoading) {
            loading.postValue(true)
        }
        // viewModelScope.launch runs on the main dispatcher, so only the config request inside
        // withContext runs on IO.
        viewModelScope.launch {
            val result = handleResponse(
                withContext(Dispatchers.IO) {
                    // A thrown request is turned into a failed response by
                    // ApiException.toResponse, so handleResponse below receives a value either way
                    // and the failure path ends in onUploadFailed.
                    val healthResponseBean = try {
                        Api.uploadService().getUploadConfig(params)
                    } catch (throwable: Throwable) {
                        Log.e("HealthRequest", "request error", throwable)
                        val exception =
                            ApiException.from(throwable)
                        EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                        return@withContext exception.toResponse()
                    }
                    // For these result codes the code logs an invalid-auth message, clears
                    // CurrentData and posts SystemEvent(1); cancel() then cancels the coroutine
                    // scope of this block.
                    if (healthResponseBean.result == 403 || healthResponseBean.result == 1001 || healthResponseBean.result == 1000 || healthResponseBean.result == 1002) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        cancel()
                    }
                    healthResponseBean
                }
            )

            // The batch overload passes false here, so the many parallel single uploads never
            // switch loading on and off one by one.
            if (showLoading) {
                loading.postValue(false)
            }
            // Result code 1 with data is the only case that goes on to the storage upload; every
            // other response reports the local path as failed.
            if (result.result == 1 && result.data != null) {
                (result.data as OssBean).file = file
                uploadImageToAli(result.data as OssBean, localPath, listener)
            } else {
                listener.onUploadFailed(localPath)
            }
        }
    }

    /**
     * 上传多个文件
     *
     * @param files 本地文件地址列表
     * @param retryLimit 失败重试次数上限
     */
    fun uploadFile(businessId: String, files: List<String>, retryLimit: Int = 0) {
        // All three are captured by the listener below and shared by every upload this call
        // starts, including the retried ones.
        var retryCount = 0
        val successLIst = ArrayList<String>()
        val failureList = ArrayList<String>()
        val listener: ViewModelUploadProgressListener = object : ViewModelUploadProgressListener {
            // Outcomes arrive from IO threads (storage step) and the main thread (config step) at
            // the same time, so both callbacks lock the listener while they update the lists and
            // retryCount.
            @Synchronized
            override fun onSuccess(path: String) {
                successLIst.add(path)
                // A round is finished once the counted outcomes equal files.size. Successes stay
                // in the list, so after a retry only the retried paths are missing from the total.
                if (successLIst.size + failureList.size == files.size) {
                    if (failureList.size > 0) {
                        if (retryCount >= retryLimit) {
                            postResult(successLIst, failureList)
                        } else {
                            // A copy is taken before failureList is cleared so that the retried
                            // paths can report into an empty failure list. For example, with 3
                            // files and retryLimit 1, when 2 succeed and 1 fails then 2+1 = 3 and
                            // retryCount 0 < 1, so that 1 path is uploaded again. If it fails
                            // again, 2+1 = 3 and retryCount 1 >= 1, so the result is posted.
                            val uploadFileList = mutableListOf<String>()
                                .also {
                                    it.addAll(failureList)
                                }
                            failureList.clear()
                            retryCount ++
                            uploadFileList.forEach {
                                // Passing this reuses the same listener, so the retried outcomes
                                // add to the same shared counts.
                                uploadFile(
                                    businessId = businessId,
                                    file = File(it),
                                    localPath = it,
                                    listener = this,
                                    showLoading = false
                                )
                            }
                        }
                    } else {
                        postResult(successLIst, failureList)
                    }
                }
            }

            @Synchronized
            override fun onUploadFailed(localPath: String) {
                failureList.add(localPath)
                if (successLIst.size + failureList.size == files.size) {
                    if (retryCount >= retryLimit) {
                        postResult(successLIst, failureList)
                    } else {
                        val uploadFileList = mutableListOf<String>()
                            .also {
                                it.addAll(failureList)
                            }
                        failureList.clear()
                        retryCount ++
                        uploadFileList.forEach {
                            uploadFile(
                                businessId = businessId,
                                file = File(it),
                                localPath = it,
                                listener = this,
                                showLoading = false
                            )
                        }
                    }
                }
            }
        }

        // Loading is switched on once for the whole batch and switched off only in postResult.
        loading.postValue(true)
        files.forEach {
            uploadFile(
                businessId = businessId,
                file = File(it),
                localPath = it,
                listener = listener,
                showLoading = false
            )
        }
    }

    private fun postResult(successLIst: ArrayList<String>, failureList: ArrayList<String>) {
        // postValue lets this run from any thread, because the listener callbacks that call it can
        // run off the main thread.
        val result = arrayOf(successLIst, failureList)
        loading.postValue(false)
        uploadResult.postValue(result)
    }

    /**
     * 上传Oss服务器
     * @param ossBean bean
     * @param listener  回调
     */
    private fun uploadImageToAli(ossBean: OssBean, localPath: String, listener: ViewModelUploadProgressListener) {
        // The whole form upload and every listener call in it run on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            val params = ArrayList<NameValuePair>()

            // The form fields come straight from the server-issued config, so the signature stays
            // matched to the policy and key.
            params.add(NameValuePair("OSSAccessKeyId", ossBean.accessId))

            params.add(NameValuePair("policy", ossBean.policy))

            params.add(NameValuePair("signature", ossBean.signature))

            params.add(NameValuePair("key", ossBean.key))

            params.add(NameValuePair("callback", ossBean.callback))

            // Asks the storage server to answer a successful upload with status 200, which
            // isSuccessful below accepts.
            params.add(NameValuePair("success_action_status", "200"))

            var response: Response? = null
            val request = OssFileRequest()

            try {
                // The listener is passed into the request as well, so it can report progress while
                // the file is being sent.
                response =
                    request.doPost(ossBean.host, params, ossBean.file, listener)


                // A non-2xx reply and a thrown exception both end with onFailure followed by
                // onUploadFailed, so the batch counter still moves forward.
                if (!response.isSuccessful) {
                    listener.onFailure("错误HTTP:" + response.code())
                    listener.onUploadFailed(localPath)
                } else {
                    listener.onSuccess(ossBean.linkUrl)
                }
            } catch (e: Exception) {
                // The exception is serialized with Gson so that its fields go into the failure
                // message.
                val json = Gson().toJson(e)
                listener.onFailure("错误HTTP:$json")
                listener.onUploadFailed(localPath)
            } finally {
                try {
                    // The response is closed even after a failure, and any error thrown while
                    // closing is only printed.
                    response?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun uploadSingleFile(params: Map<String, String>, body: RequestBody) {

        RequestBody.create(MediaType.parse("text/plain"), Gson().toJson(params))
        viewModelScope.launch {
            val result = handleResponse(
                withContext(Dispatchers.IO) {
                    val healthResponseBean = try {
                        // Unlike the overload above, the caller supplies the request body, and the
                        // params argument takes no part in the request.
                        Api.uploadService().getUploadConfigBody(body)
                    } catch (throwable: Throwable) {
                        Log.e("HealthRequest", "request error", throwable)
                        val exception =
                            ApiException.from(throwable)
                        EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                        return@withContext exception.toResponse()
                    }
                    if (healthResponseBean.result == 403 || healthResponseBean.result == 1001 || healthResponseBean.result == 1000 || healthResponseBean.result == 1002) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        cancel()
                    }
                    healthResponseBean
                }
            )
            // Observers of the private ossBean get the config on code 1 with data, and null
            // otherwise.
            if (result.result == 1 && result.data != null) {
                ossBean.postValue(result.data as OssBean)
            } else {
                ossBean.postValue(null)
            }
        }
    }

    /**
     * 创建文件部件
     * @param name 参数key
     * @param file 文件
     */
    fun getFilePart(name: String, file: File): MultipartBody.Part {
        // The content type guessed from the extension is used when one is known, and
        // multipart/form-data otherwise.
        val type = getMimeType(file) ?: "multipart/form-data"
        return MultipartBody.Part.createFormData(
            name,
            file.name,
            RequestBody.create(MediaType.parse(type), file)
        )
    }

    /**
     * 创建文件部件
     * @param name 参数key
     * @param fileName 文件名
     * @param uri 资源路径
     */
    fun getPart(name: String, fileName: String, uri: Uri): MultipartBody.Part {
        // The Uri is not read here; its content is read only when the part's body is written.
        return MultipartBody.Part.createFormData(
            name,
            fileName,
            UriRequestBody(uri)
        )
    }

    /**
     * URI RequestBody
     * @param uri 资源地址
     */
    class UriRequestBody(val uri: Uri) : RequestBody() {
        @Throws(FileNotFoundException::class)
        override fun contentLength(): Long {
            // Returns the descriptor's statSize, or -1 when no descriptor is returned, which marks
            // the length as unknown for the write below.
            return AppGlobal.getApplication()!!.contentResolver.openFileDescriptor(uri, "r")?.use { it.statSize }
                ?: -1
        }

        /**
         * Falls back to multipart/form-data when the resolver has no type for the Uri.
         */
        override fun contentType(): MediaType {
            return MediaType.get(
                AppGlobal.getApplication()!!.contentResolver.getType(uri) ?: "multipart/form-data"
            )
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            // When openInputStream returns null, nothing is written to the sink.
            AppGlobal.getApplication()!!.contentResolver.openInputStream(uri)
                ?.use {
                    val buffer = Buffer()
                    // contentLength() bytes, or the whole stream when the length is unknown, are
                    // read into memory before any are written, so the whole content is held in
                    // the buffer at once.
                    val length = contentLength()
                    if (length >= 0) buffer.readFrom(it, length) else buffer.readFrom(it)
                    sink.writeAll(buffer)
                }
        }

    }

}

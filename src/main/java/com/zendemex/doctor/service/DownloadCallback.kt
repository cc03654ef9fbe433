/*
 * Download listener that only writes log lines for start, progress, finish and failure; the
 * finished path is ignored, and progress goes through a different logger from the others.
 */
package com.zendemex.doctor.service

import app.consult.prefs.LogUtil
import app.health.doctor.download.DownloadListener
import com.dubmic.basic.log.Log

class DownloadCallback:DownloadListener {
    override fun onProgress(progress: Int) {
        LogUtil.e("download","download progress -- $progress")
    }

    override fun onFinish(path: String) {
        Log.d("download","download finish")
    }

    override fun onStart() {
        Log.d("download","download start")
    }

    override fun onFail(errorInfo: String) {
        Log.d("download","download failure ---- $errorInfo")
    }
}

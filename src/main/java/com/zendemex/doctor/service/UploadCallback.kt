/*
 * Response handler for one log upload: on failure each item in the batch is saved locally again,
 * and on success the local file named by its createTime plus .txt is deleted.
 */
package com.zendemex.doctor.service

import com.dubmic.basic.http.Response
import com.dubmic.basic.log.Log
import com.zendemex.doctor.bean.LogItem
import com.zendemex.doctor.utils.LogUtils

class UploadCallback(val list: List<LogItem>): Response<Any> {
    override fun onFailure(code: Int, msg: String?) {
        Log.d("HealthLog", "开始上传日志 -----  onFailure ")
        list.forEach {
            LogUtils.instanceLazy.saveToLocal(it)
        }
    }

    override fun onSuccess(data: Any?) {
        Log.d("HealthLog", "开始上传日志 -----  success ")
        list.forEach {
            LogUtils.instanceLazy.delLocalLogItem("${it.createTime}.txt")
        }
    }
}

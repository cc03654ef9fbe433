/*
 * Sends request tasks through HttpTool and publishes the results into LiveData. loadData feeds
 * listData and loadCourseData feeds courseListData. A null response body goes to the caller's
 * failure callback instead of being posted. Both requests share the refresh flag and set it false
 * in onWillComplete.
 */
package com.zendemex.doctor.framework.lifecycle

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.base.network.FormTask
import app.util.AppContext
import com.zendemex.doctor.framework.vm.IViewModel

/**
 * 刷新viewModel
 */
open class IRefreshViewModel<T> @JvmOverloads constructor(
        application: Application = AppContext.Companion.getApplication()!!) : IViewModel() {

    /**
     * Only ever set to false in this class; callers set it true when a refresh starts.
     */
    val refresh = MutableLiveData<Boolean>()
    val listData = MutableLiveData<ResponseDataBeanInt<T>>()

    val courseListData = MutableLiveData<CommonPageBean<T>>()
    /**
     * 刷新数据
     */
    fun loadData(task: FormTask<ResponseDataBeanInt<T>>?, failure: (String) -> Unit) {
        HttpTool.start(task, object : Response<ResponseDataBeanInt<T>> {

            override fun onSuccess(rdbi: ResponseDataBeanInt<T>?) {
                if (rdbi == null) {
                    // On a null body listData keeps its previous value and only the callback hears
                    // about it.
                    failure("空数据")
                } else {
                    // Assigning value calls setValue, so this callback must run on the main
                    // thread.
                    listData.value = rdbi
                }
            }

            override fun onFailure(code: Int, msg: String) {
                failure(msg)
            }

            override fun onWillComplete(code: Int) {
                // Clears the refresh flag; loadCourseData clears the same flag.
                refresh.value = false

            }

        })
    }

    /**
     * 刷新数据
     */
    fun loadCourseData(task: FormTask<CommonPageBean<T>>?, failure: (Int, String) -> Unit) {
        HttpTool.start(task, object : Response<CommonPageBean<T>> {
            override fun onSuccess(data: CommonPageBean<T>?) {
                if (data == null) {
                    // A null body has no server code, so -1 marks it for the caller.
                    failure(-1, "空数据")
                } else {
                    courseListData.value = data
                }
            }

            override fun onFailure(code: Int, msg: String) {
                failure(code, msg)
            }

            override fun onWillComplete(code: Int) {
                refresh.value = false
            }

        })
    }
}

/*
 * Backs a consultant's work screen by loading home-page info, application review status, a service
 * calendar, today's in-progress orders and one day's slots, and by sending slot deletions and
 * switch changes. Each load runs in viewModelScope and posts to its own LiveData; a response
 * counts as success only when result is 1 and data is non-null, otherwise null is posted. The
 * inherited loading and refreshing flags are raised by the home-page and one-day loads, and
 * cleared by the calendar load. Deletion, the one-day load and the switch change go through
 * helpers outside this class.
 */
package com.zendemex.ws.ui.work

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.bean.ApplyStatusParser
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.ws.bean.ConsultParser
import com.zendemex.ws.bean.DoctorOrderBean
import com.zendemex.ws.bean.DrConsultInfoBean
import com.zendemex.ws.bean.SettingBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The answers of the consultant's home page, today's orders and one day's slots, under the names the request files give them. */
typealias ConsultHomeBean = DrConsultInfoBean
typealias TodayOrdersWrapper = List<DoctorOrderBean>
typealias ConsultHomeBeanOrderData = List<ConsultParser>

class ConsultWorkViewModel : IRefreshViewModel<Any>() {

	// Holds null after a failed or empty home-page response, so observers must handle null.
	val drConsultInfoBean = MutableLiveData<DrConsultInfoBean?>()

	//拿取一天的数据
	val oneDayServiceTimeList = MutableLiveData<List<ConsultParser>?>()

	//拿到七天的数据
	val serviceTimeList = MutableLiveData<List<ConsultParser>>()

	//拿到申请状态
	val applyStatusParser = MutableLiveData<ApplyStatusParser?>()

	//删除的
	val deleteSuccess = MutableLiveData<Boolean>()

	val settingBean = MutableLiveData<SettingBean>()

	val consultWorkOrderList = MutableLiveData<List<DoctorOrderBean>>()

	// The names the request files (DeleteTimeDataRequest, SwitchChangeDataTask, OneDayData) post under
	val isSuccess get() = deleteSuccess
	fun settingLiveData() = settingBean
	fun loading() = loading
	fun refreshing() = refreshing
	fun orderData() = oneDayServiceTimeList

	// Each call builds a new mapped LiveData that shows the inverse of loading: true while loading
	// is false, and false while it is true.
	fun getShowContent(): LiveData<Boolean> = Transformations.map(loading) { !it }

	/**
	 * @param timeId 定时的id
	 * @param deleteType 删除的类型
	 */
	fun deleteTimeData(timeId: Long, deleteType: Int) {
		val map: MutableMap<String, String> = mutableMapOf()
		map.put("timeId", timeId.toString())
		// The doctor id comes from the signed-in user's consultId at the moment of the call, not
		// when the request runs.
		map.put("doctorId", CurrentData.user().memberBean.consultId)
		map.put("type", deleteType.toString())
		viewModelScope.launch {
			deleteTimeDataRequest(map)
		}
	}

	/**
	 * 获取当前医生 最新的相关待工作信息
	 * @param showLoad 是否需要加载动画
	 */
	fun getConsultantHomePage(showLoad: Boolean) {
		if (showLoad) {
			// Nothing in this method clears loading again; only getCalenderList posts false here.
			loading.postValue(true)
		}
		viewModelScope.launch {
			// The HTTP call runs on the IO dispatcher, and the result is then checked back in
			// viewModelScope.
			handleResponse(withContext(Dispatchers.IO) { consultantHomePageApiCall("/zendemex/Consultant/getConsultantHomePage", null, this) }).also { responseBean: ResponseBean<DrConsultInfoBean> ->
				if (responseBean.result == 1 && responseBean.data != null) {
					drConsultInfoBean.postValue(responseBean.data)
				} else {
					drConsultInfoBean.postValue(null)
				}
			}
		}
	}

	/**
	 * 判断申请状态
	 */
	fun checkApplyStatus() {
		viewModelScope.launch {
			handleResponse(apiCall { Api.userApi().getPersonalResumeExamineStatus() }).also { responseBean: ResponseBean<ApplyStatusParser> ->
				if (responseBean.result == 1 && responseBean.data != null) {
					applyStatusParser.postValue(responseBean.data)
				} else {
					applyStatusParser.postValue(null)
				}
			}
		}
	}

	/**
	 * 获取工作模块的日历
	 */
	fun getCalenderList() {
		viewModelScope.launch {
			handleResponse(apiCall { Api.service().getServiceCalendar() }).also { responseBean: ResponseBean<List<ConsultParser>> ->
				loading.postValue(false)
				refreshing.postValue(false)
				if (responseBean.result == 1 && responseBean.data != null) {
					serviceTimeList.postValue(responseBean.data)
				} else {
					serviceTimeList.postValue(null)
				}
			}
		}
	}

	/**
	 * 会诊单
	 */
	fun getConsultWorkOrderList() {
		viewModelScope.launch {
			handleResponse(withContext(Dispatchers.IO) { consultWorkOrderListApiCall("/zendemex/Consultant/getTodayInProgressOrderList", null, this) }).also { responseBean: ResponseBean<List<DoctorOrderBean>> ->
				if (responseBean.result == 1 && responseBean.data != null) {
					consultWorkOrderList.postValue(responseBean.data)
				} else {
					consultWorkOrderList.postValue(null)
				}
			}
		}
	}

	/**
	 * 改变单日时间
	 */
	fun getOneDayData(timeStamp: String) {
		// Loading is raised before the coroutine starts, so the screen shows it even if the
		// request is slow to launch.
		loading.postValue(true)
		viewModelScope.launch {
			oneDayData(timeStamp)
		}
	}


	/**
	 * 改变开关数据
	 * @param type                 class:1--约诊类型
	 *                             class:2--接诊类型
	 * @param status               开关关闭、开启
	 * @param isReceive            约诊类型时的接诊状态
	 * @param isAppointmentStatus  接诊类型时的约诊开关状态
	 */

	fun switchChangeData(type: Int, status: Int, isReceive: Int, isAppointmentStatus: Int) {
		val map: MutableMap<String, String> = mutableMapOf()
		// Example: type 1, status 0, isReceive 1 sends appointmentStatus=0 and receiveStatus=1.
		// Any type other than 1 is treated as type 2, so type 2, status 1, isAppointmentStatus 0
		// also sends appointmentStatus=0 and receiveStatus=1.
		if (type == 1) {
			map.put("appointmentStatus", status.toString())
			map.put("receiveStatus", isReceive.toString())
		} else {
			//2是接诊类型
			map.put("appointmentStatus", isAppointmentStatus.toString())
			map.put("receiveStatus", status.toString())
		}
		viewModelScope.launch {
			// The task receives this ViewModel, the built map, type, status and the launching
			// coroutine scope.
			SwitchChangeDataTask(this@ConsultWorkViewModel, map, type, status).execute(this)
		}
	}

}

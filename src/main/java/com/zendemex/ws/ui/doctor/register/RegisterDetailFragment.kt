/*
 * Shows the details of one registration order to a doctor and lets them accept it with a chosen
 * time or refuse it with a reason. getSelfArguments reads orderId, title and hideBottom. loadData
 * asks RegisterViewModel for the detail, and the registerDetail observer passes it to setData.
 * setData fills the views and stores dateType, interrogationTime and doctorId, which the two
 * button handlers read later. Accepting and refusing both go through confirmRegisterOrderTime with
 * a different status value. A true confirmResult posts an EventBus event and closes the hosting
 * activity.
 */
package com.zendemex.ws.ui.doctor.register

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.card.factory.ClickProxy
import app.config.AppConfig
import app.consult.dialog.InquiryTimeDialog as DoctorInquirySettingDialog
import com.zendemex.doctor.dialog.DoctorRefuseDialog
import app.util.AppContext
import com.dubmic.basic.view.UIToast
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IFragmentReplaceActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.framework.ui.IFragmentImpl
import com.zendemex.ws.bean.DoctorRegisterDetailBean
import com.zendemex.ws.ui.doctor.vm.RegisterViewModel
import com.zendemex.ws.widget.ContentInputView
import org.greenrobot.eventbus.EventBus

/**
 * The mutable fields below are shared state: argument reading and setData write them, and the
 * click handlers read them when the user taps.
 */
class RegisterDetailFragment : IFragmentImpl<RegisterViewModel>() {
    private var inquirySettingDialog: DoctorInquirySettingDialog? = null
    private var refuseDialog: DoctorRefuseDialog? = null
    /**
     * Until setData runs, dateType stays 1 and interrogationTime stays 0. An early tap on accept
     * then gives a deadline of 43200000 ms after the epoch, which is already past, so only the
     * toast appears.
     */
    private var dateType = 1
    private var interrogationTime = 0L
    /**
     * orderId is used both to load the detail and in every confirm request. doctorId is filled
     * only by setData and is sent only when refusing.
     */
    private var orderId: Long = 0
    private var doctorId: Long = 0
    private var title: String = ""

    // 是否隐藏底部区域
    private var hideBottom = false

    companion object {
        /**
         * Packs the given path into the arguments under AppConfig.WebParams.originUrlKey.
         */
        fun newInstance(path: String): RegisterDetailFragment {
            val fragment = RegisterDetailFragment()
            val args = Bundle()
            args.putString(AppConfig.WebParams.originUrlKey, path)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_register_detail
    }

    override fun initUi() {
        super.initUi()

        // 设置标题
        if (title.isNotEmpty() && title != "null") {
            // The activity check keeps the cast below from failing when the fragment is detached
            // or hosted by a different activity.
            if (activity != null && activity is IFragmentReplaceActivity) {
                (requireActivity() as IFragmentReplaceActivity).setTitleWithColor(
                    title,
                    com.zendemex.base.R.color.color_333333
                )
            }
        }

        // 隐藏患者资料标题
        view?.findViewById<AppCompatTextView>(R.id.tv_patient_info_title)?.visibility =
            View.GONE
        // hideBottom hides the divider and the time-setting row here. setData also reads it to
        // keep the follow-up hint hidden.
        if (hideBottom) {
            view?.findViewById<View>(R.id.v_bottom_divider)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.ll_set_time)?.visibility = View.GONE
        }
        addListener()
    }

    private fun addListener() {
        // 确认接单
        view?.findViewById<Button>(R.id.btn_sure)?.setOnClickListener(ClickProxy(
            View.OnClickListener {
                // The deadline is interrogationTime plus a fixed offset chosen by dateType, and
                // any other dateType gives 0. For example, with dateType 3 and interrogationTime
                // 1000, the deadline is 79201000, and any unknown type always lands in the past.
                val dateTime = when (dateType) {
                    1 -> interrogationTime + 43200000L
                    2 -> interrogationTime + 61200000L
                    3 -> interrogationTime + 79200000L
                    else -> 0L
                }

                // nowTime is the time left before the deadline in milliseconds. A value of exactly
                // zero still counts as on time.
                val nowTime = dateTime - System.currentTimeMillis()
                if (nowTime < 0) {
                    UIToast.show(
                        AppContext.getContext(),
                        "时间已过，无法接单"
                    )
                } else {
                    // The dialog is built once and then reused. It keeps the interrogationTime and
                    // dateType it had on the first tap, and later values from setData do not reach
                    // it.
                    if (inquirySettingDialog == null) {
                        inquirySettingDialog =
                            DoctorInquirySettingDialog(
                                requireActivity(),
                                interrogationTime,
                                dateType
                            )
                    }
                    // Each tap installs a new callback in place of the last one, so a single
                    // confirmation sends one request carrying the current orderId.
                    inquirySettingDialog?.setResultCallback { time, remark ->
                        val params = HashMap<String, String>()
                        params["orderId"] = orderId.toString()
                        params["status"] = "1" // 接单是1，拒绝是 0
                        params["startTime"] = time.toString()
                        // The remark key is left out entirely when the remark is empty or the
                        // literal string "null".
                        if (remark.isNotEmpty() && remark != "null") {
                            params["remark"] = remark
                        }
                        // 发送接口
                        mViewModel.confirmRegisterOrderTime(params)
                    }
                    inquirySettingDialog?.show()
                }
            }
        ))

        // 拒绝接单
        requireView().findViewById<Button>(R.id.btn_refuse).setOnClickListener(ClickProxy(
            View.OnClickListener {
                // The refuse dialog is created lazily and reused on later taps, and its callback
                // is replaced on each tap.
                if (refuseDialog == null) {
                    refuseDialog = DoctorRefuseDialog(requireContext())
                }
                refuseDialog?.setResultCallback { reason ->
                    val params = HashMap<String, String>()
                    params["orderId"] = orderId.toString()
                    params["doctorId"] = doctorId.toString()
                    params["remark"] = reason
                    // Status 0 marks a refusal on the same endpoint that is used for accepting.
                    // The reason is sent as given, even when it is empty.
                    params["status"] = "0" // 接单是1，拒绝是 0
                    // 发送接口
                    mViewModel.confirmRegisterOrderTime(params)
                }
                refuseDialog?.show()
            }
        ))
    }

    /**
     * loadData sends the orderId read here, so it must have been read before loading. If no title
     * is given, "待确认" is used.
     */
    override fun getSelfArguments() {
        super.getSelfArguments()
        // 预约单id
        orderId = getObjectParameters("orderId", 0L)

        title = getObjectParameters("title", "待确认")

        hideBottom = getObjectParameters("hideBottom", false)
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // 预约挂号详情
        mViewModel.registerDetail.observe(this, Observer {
            // Each emission of the detail refills the views and resets the shared fields that the
            // buttons use.
            setData(it)
        })

        // 处理接单请求结果
        mViewModel.confirmResult.observe(this, Observer {
            // Only a true result posts event 10028 and finishes the activity. A false result
            // leaves the screen open so the user can try again.
            if (it) {
                EventBus.getDefault().post(EventBusBean(10028))
                activity?.finish()
            }
        })
    }

    override fun loadData() {
        // 获取预约挂号详情
        mViewModel.getDoctorRegisterDetail(orderId)
    }

    private fun setData(bean: DoctorRegisterDetailBean?) {
        // A null bean changes nothing, so the views and fields keep whatever values they had
        // before.
        if (bean != null) {
            // 是否是首诊
            if (bean.isFirstInterrogation == 0 && !hideBottom) {
                // 1是首诊，0是复诊
                view?.findViewById<ConstraintLayout>(R.id.cl_hint)?.visibility =
                    View.VISIBLE

                // The follow-up hint is shown only when isFirstInterrogation is 0 and the bottom
                // area is not hidden.
                view?.findViewById<AppCompatTextView>(R.id.tv_register_second_hint)?.text =
                    "当前就诊者预约服务类型为：复诊服务，请确认是否与就诊者进行过诊疗服务。如不满足复诊条件，您可以拒绝本次预约申请。"
            }

            dateType = bean.dateType
            interrogationTime = bean.interrogationTime

            doctorId = bean.doctorId

            // 患者姓名
            val patientName = bean.patientName
            // Each text field below follows the same rule: null, empty or the literal "null"
            // becomes a blank string, and any other value is shown as it is.
            if (patientName.isNullOrEmpty() || patientName == "null") {
                view?.findViewById<AppCompatTextView>(R.id.tv_patient_name)?.text = ""
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_patient_name)?.text =
                    patientName
            }

            // 年龄
            view?.findViewById<AppCompatTextView>(R.id.tv_patient_age)?.text =
                bean.age.toString()

            // 性别
            val gender = bean.gender
            if (gender.isNullOrEmpty() || gender == "null") {
                view?.findViewById<AppCompatTextView>(R.id.tv_patient_sex)?.text = ""
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_patient_sex)?.text = gender
            }

            // 紧急联系人
            val guardianName = bean.guardianName
            if (guardianName.isNullOrEmpty() || guardianName == "null") {
                view?.findViewById<AppCompatTextView>(R.id.tv_emergency_name)?.text = ""
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_emergency_name)?.text =
                    guardianName
            }

            // 关系
            val guardianRel = bean.guardianRel
            if (guardianRel.isNullOrEmpty() || guardianRel == "null") {
                view?.findViewById<AppCompatTextView>(R.id.tv_emergency_relation)?.text = ""
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_emergency_relation)?.text =
                    guardianRel
            }

            // 电话
            val guardianMobile = bean.guardianMobile
            if (guardianMobile.isNullOrEmpty() || guardianMobile == "null") {
                view?.findViewById<AppCompatTextView>(R.id.tv_emergency_mobile)?.text = ""
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_emergency_mobile)?.text =
                    guardianMobile
            }

            // 病情描述
            val description = bean.description
            if (description.isNullOrEmpty() || description == "null") {
                view?.findViewById<AppCompatTextView>(R.id.tv_desc)?.text = ""
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_desc)?.text = description
            }

            // 就诊类型：首诊或复诊
            requireView().findViewById<ContentInputView>(R.id.civ_register_type)
                .setContent(if (bean.isFirstInterrogation == 1) "首诊" else "复诊")

            // 就诊时间
            requireView().findViewById<ContentInputView>(R.id.civ_register_time)
                .setContent(bean.interrogationTimeStr)

        }
    }

    /**
     * Adds nothing beyond the base class behaviour, and the cached dialogs stay referenced by
     * their fields.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

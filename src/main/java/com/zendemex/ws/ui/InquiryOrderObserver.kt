/*
 * Turns each order event into a consultation action, chosen by the bean's type: a voice or video
 * call, the history list, online prescribing, or, for any other type, ending the consultation.
 * Every branch except the history one first refuses an order id of 0. The rest then switch on
 * interrogationStatus. Statuses 0 and 1 only show a refusal toast. Status 2 is the one that can
 * launch something, except in prescribing, which also accepts any status other than 3. The
 * observer shares state through the fragment: the current order, the permission launcher and the
 * cached end dialog.
 */
package com.zendemex.ws.ui

import android.Manifest
import androidx.lifecycle.Observer
import app.consult.dialog.CheckVersionDialog
import app.util.AppContext
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.view.UIToast
import com.zendemex.ws.bean.OrderIdBean
import com.zendemex.ws.ui.doctor.AddOnlinePrescriptionActivity
import com.zendemex.ws.ui.doctor.PatientListActivity

class InquiryOrderObserver(val fragment: ImOnlineInquiryFragment) : Observer<OrderIdBean> {
    override fun onChanged(orderIdBean: OrderIdBean) {
        when (orderIdBean.type) {
            "语音" -> {
                // An id of 0 means there is no order, so the branch stops before updateOrder
                // changes the fragment.
                if (orderIdBean.orderId == 0L) {
                    UIToast.show(AppContext.getApplication()!!, "无语音订单")
                    return
                }
                // updateOrder runs before the status switch because the checks below read
                // fragment.currentOrder with !!, which must not be null by then.
                fragment.updateOrder(orderIdBean)
                when (orderIdBean.interrogationStatus) {
                    0, 1 -> {
                        UIToast.show(fragment.requireActivity(), "无语音订单")
                    }
                    2 -> {
                        // Only service type 2 with order status 4 may join a voice call; any other
                        // combination falls back to the no-order toast.
                        if (fragment.currentOrder!!.serviceType == 2 && fragment.currentOrder!!.orderStatus == 4) {
                            // 开始前5分钟内可进入
                            if (orderIdBean.startTime - System.currentTimeMillis() <= 5 * 60 * 1000) {
                                // The window test passes whenever the start is at most 300000 ms
                                // away, including any start already past: starting in 4 minutes
                                // gives 240000 and launches, while 6 minutes gives 360000 and
                                // shows the not-yet toast.
                                fragment.permissionLauncher.launch(
                                    arrayOf(
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                )
                            } else {
                                UIToast.show(AppContext.getApplication()!!, "未到开始时间")
                            }
                        } else {
                            UIToast.show(AppContext.getApplication()!!, "无语音订单")
                        }
                    }
                    else ->
                        UIToast.show(fragment.requireActivity(), "问诊已完成")
                }
            }

            "视频" -> {
                if (orderIdBean.orderId == 0L) {
                    UIToast.show(AppContext.getApplication()!!, "无视频订单")
                    return
                }
                fragment.updateOrder(orderIdBean)
                when (orderIdBean.interrogationStatus) {
                    0, 1 -> UIToast.show(fragment.requireActivity(), "无视频订单")

                    2 -> {

                        // Video needs service type 3 with order status 4, and it measures the
                        // window from currentOrder.startTime rather than the bean's startTime.
                        if (fragment.currentOrder!!.serviceType == 3 && fragment.currentOrder!!.orderStatus == 4) {
                            // 开始前5分钟内可进入
                            if (fragment.currentOrder!!.startTime - System.currentTimeMillis() <= 5 * 60 * 1000) {
                                // Same five-minute rule as voice, with CAMERA added to the
                                // permissions requested.
                                fragment.permissionLauncher.launch(
                                    arrayOf(
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    )
                                )
                            } else {
                                UIToast.show(AppContext.getApplication()!!, "未到问诊时间")
                            }
                        } else {
                            UIToast.show(fragment.requireActivity(), "无视频订单")
                        }
                    }
                    else ->
                        UIToast.show(fragment.requireActivity(), "问诊已完成")
                }
            }

            "历史方案" -> {
                // There is no id check in this branch, so an order id of 0 is passed on as it is;
                // the patient id is sent as a string.
                PatientListActivity.start(
                        fragment.requireContext(), 3,
                        orderIdBean.patientId.toString(),
                        orderIdBean.orderId,
                        orderIdBean.interrogationStatus
                )
            }

            "在线开方" -> {
                if (orderIdBean.orderId == 0L) {
                    UIToast.show(fragment.requireActivity(), "暂无订单，不能开方")
                    return
                }
                // Prescribing is refused for statuses 0, 1 and 3, and every other status reaches
                // the clinical-data check; this branch never calls updateOrder.
                when (orderIdBean.interrogationStatus) {
                    0, 1 -> {
                        UIToast.show(fragment.requireActivity(), "未接诊，无法开方")
                    }

                    3 -> {
                        UIToast.show(fragment.requireActivity(), "问诊已结束，无法开方")
                    }

                    else -> {
                        // Without complete first-visit clinical data no prescription screen opens;
                        // this toast uses ToastUtils, not UIToast.
                        if (orderIdBean.hasAllFirstClinicalData) {
                            AddOnlinePrescriptionActivity.launch(
                                    fragment.requireContext(),
                                    orderIdBean.orderId
                            )
                        } else {
                            ToastUtils.show(
                                    fragment.requireContext(),
                                    "当前来访暂无线下首诊信息，无法开方"
                            )
                        }
                    }
                }
            }

            // 其余类型按结束问诊处理
            else -> {
                // Any type not matched above is treated as ending the consultation, and only
                // status 2 can open the end dialog.
                if (orderIdBean.orderId == 0L) {
                    UIToast.show(AppContext.getApplication()!!, "没有订单无法结束问诊")
                    return
                }
                when (orderIdBean.interrogationStatus) {
                    0, 1 -> {

                        UIToast.show(fragment.requireActivity(), "问诊未完成，无法结束")
                    }

                    2 -> {
                        // The start must be strictly in the past: a start time equal to the
                        // current millisecond is still refused.
                        if (System.currentTimeMillis() - orderIdBean.startTime > 0) {

                            // The dialog is built only once and cached on the fragment, so later
                            // events reuse it; its confirm listener is set again on every event
                            // before show.
                            if (fragment.endDialog == null)
                                fragment.endDialog =
                                        CheckVersionDialog(
                                                fragment.requireActivity(),
                                                "结束问诊",
                                                "是否决定结束本次问诊？",
                                                true,
                                                null, "确定"
                                        )
                            fragment.endDialog?.setOnConfirmListener(InquiryEndConfirmListener(this))
                            fragment.endDialog?.show()

                        } else {
                            UIToast.show(fragment.requireActivity(), "问诊未完成，无法结束")
                        }
                    }

                    else -> {
                        UIToast.show(fragment.requireActivity(), "问诊已结束")

                    }
                }
            }
        }
    }
}

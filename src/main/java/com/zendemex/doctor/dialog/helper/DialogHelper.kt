/*
 * Builds, shows and wires the app's dialogs and one report popup in single calls, returning each
 * dialog so the caller can dismiss it or change it later. Most factories call show() first and
 * only then attach caller lambdas or data, while outside-touch and cancelable flags are set either
 * before or after show() depending on the factory. isUserLogin is the login gate: the report
 * popup's item click reaches showReportDialog only through ReportMoreClickListener, which checks
 * it first. showHomeAdvDialog also writes to UserDefaults as a side effect of being shown.
 */
package com.zendemex.doctor.dialog.helper

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.utils.UIUtils
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.widget.CustomPopWindow
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.ReportItemBean
import com.zendemex.doctor.bean.RobotChatBean
import com.zendemex.doctor.dialog.AddLongTimeDialog
import com.zendemex.doctor.dialog.BottomSelectDialog
import com.zendemex.doctor.dialog.NewConsultServiceModifyDialog
import com.zendemex.doctor.dialog.ProvinceDialog
import com.zendemex.doctor.dialog.ReasonListDialog
import com.zendemex.doctor.dialog.ReportDialog
import com.zendemex.doctor.dialog.ServiceSortDialog
import com.zendemex.ws.bean.BottomBean
import com.zendemex.ws.bean.DoctorLongServiceItemParser
import com.zendemex.ws.bean.ProvinceCityDistrictParse
import com.zendemex.ws.bean.ProvinceParser
import com.zendemex.ws.bean.ServiceOtherModeParser
import com.zendemex.ws.bean.TagParser
import com.zendemex.ws.bean.TagSortBean
import app.consult.dialog.AddLongTimeDialog2
import app.consult.dialog.ChatRobotCardDetailDialog
import app.consult.dialog.ChatRobotCardDetailTwoDialog
import app.consult.dialog.ChatRobotCardSingleDialog as ChatRobotCardDetailOneDialog
import com.zendemex.doctor.dialog.MusicDeleteDialog
import com.zendemex.doctor.dialog.ConsultBottomDialog
import com.zendemex.doctor.dialog.ConsultModifyRefuseDialog
import com.zendemex.doctor.dialog.ConsultRefuseDialog
import app.consult.dialog.EvaluateDialog
import app.consult.dialog.HomeAdvDialog
import com.zendemex.doctor.dialog.NotificationDialog
import app.consult.dialog.PatientDeleteDialog
import com.zendemex.doctor.dialog.PrivacyDialog
import com.zendemex.doctor.dialog.SimpleAlertDialog
import app.consult.dialog.ThemeLoadingDialog
import com.zendemex.doctor.dialog.UpdateFailureDialog
import com.zendemex.doctor.dialog.VideoSimpleAlertDialog
import app.login.LoginRouter

object DialogHelper {
    /**
     * Returns the object itself, so DialogHelper.instance.foo() and DialogHelper.foo() reach the
     * same singleton.
     */
    val instance: DialogHelper get() = this

    /**
     * 用户登陆，未登录时跳转登录
     */
    fun isUserLogin(context: Activity): Boolean {
        // When logged in, this returns true with no side effect. Otherwise it hands the activity
        // to LoginRouter.dispatchLogin and returns false, so callers should continue only on true.
        return if (CurrentData.getInstance().isLogin()) {
            true
        } else {
            LoginRouter.dispatchLogin(context)
            false
        }
    }

    /**
     * 显示新建or修改值班服务dialog
     */
    fun showAddEditLongTimeServiceDialog(context: Activity, bean: DoctorLongServiceItemParser, save: ((title: String, activityType: Int, number: Int, discount: Double) -> Unit)? = null): AddLongTimeDialog {
        val dialog = AddLongTimeDialog(context, bean)
        dialog.show()
        // The listener is assigned after show(). A null save leaves saveListener null.
        dialog.saveListener = save
        return dialog
    }

    /**
     * 新建值班
     */
    fun showAddLongTimeServiceDialog2(context: Activity, activityType: Int, next: ((activityType: Int) -> Unit)? = null): AddLongTimeDialog2 {
        val dialog = AddLongTimeDialog2(context, activityType)
        dialog.show()
        // next is passed on as given, including null.
        dialog.addNextAction(next)
        return dialog
    }

    /**
     * Unlike most factories here, this one accepts a plain Context. action receives the position
     * and bean that the dialog reports.
     */
    fun showBottomSelectDialog(context: Context, type: String, bottomList: List<BottomBean>, action: (position: Int, bean: BottomBean) -> Unit): BottomSelectDialog {
        val dialog = BottomSelectDialog(context, type, bottomList)
        dialog.show()
        dialog.selectListener = action
        return dialog
    }
    /**
     * 显示聊天机器人卡片的dialog
     */
    fun showChatRobotCardDetailDialog(context: Activity, data: List<RobotChatBean>): ChatRobotCardDetailDialog {
        // The three chat-robot card factories follow the same order: construct, show, then hand
        // over the list with setData.
        val dialog = ChatRobotCardDetailDialog(context)
        dialog.show()
        dialog.setData(data)
        return dialog
    }

    /**
     * 显示聊天机器人卡片的dialog
     */
    fun showChatRobotCardDetailTwoDialog(context: Activity, data: List<RobotChatBean>): ChatRobotCardDetailTwoDialog {
        val dialog = ChatRobotCardDetailTwoDialog(context)
        dialog.show()
        dialog.setData(data)
        return dialog
    }

    /**
     * 显示聊天机器人卡片的dialog
     */
    fun showChatRobotCardDetailOneDialog(context: Activity, data: List<RobotChatBean>): ChatRobotCardDetailOneDialog {
        // ChatRobotCardDetailOneDialog is an import alias for ChatRobotCardSingleDialog, so this
        // returns that class.
        val dialog = ChatRobotCardDetailOneDialog(context)
        dialog.show()
        dialog.setData(data)
        return dialog
    }

    /**
     * 显示底部dialog，内容由bind填充
     */
    fun showConsultBottomDialog(context: Activity, bind: (parent: ViewGroup) -> Unit, cancel: (() -> Unit)? = null): ConsultBottomDialog {
        // bind receives the dialog's ViewGroup to fill with content. cancel may be null.
        val dialog = ConsultBottomDialog(context)
        dialog.show()
        dialog.bindListener = bind
        dialog.cancelListener = cancel
        return dialog
    }


    /**
     * 显示拒绝咨询修改的dialog
     */
    fun showConsultModifyRefuseDialog(context: Activity, sure: (() -> Unit)? = null, close: (() -> Unit)? = null): ConsultModifyRefuseDialog {
        val dialog = ConsultModifyRefuseDialog(context)
        dialog.show()
        // close becomes the cancel listener and sure becomes the confirm listener. Either may be
        // null.
        dialog.cancelListener = close
        dialog.sureListener = sure
        return dialog
    }

    /**
     * 显示拒绝问诊的dialog
     */
    fun showConsultRefuseDialog(context: Activity, sure: (() -> Unit)? = null, close: (() -> Unit)? = null): ConsultRefuseDialog {
        val dialog = ConsultRefuseDialog(context)
        dialog.show()
        // Wired the same way as the modify-refuse dialog: close goes to cancelListener and sure
        // goes to sureListener.
        dialog.cancelListener = close
        dialog.sureListener = sure
        return dialog
    }

    /**
     * 显示评价dialog
     */
    fun showEvaluateDialog(context: Activity, sure: (score: String, content: String) -> Unit, cancel: () -> Unit = {}): EvaluateDialog {
        val dialog = EvaluateDialog(context)
        dialog.show()
        // Outside taps no longer dismiss the dialog. The back key is not touched here, so it
        // follows the dialog's own cancelable setting.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setSureListener { score, content ->
            sure(score, content)
        }.setCancelListener {
            cancel()
        }
        return dialog
    }

    /**
     * This overload adds order and look callbacks. Both the cancel and the close listener call the
     * same cancel lambda, so the caller cannot tell them apart.
     */
    fun showEvaluateDialog(context: Activity, sure: (score: String, content: String) -> Unit, cancel: () -> Unit = {}, order:() -> Unit, look:() -> Unit): EvaluateDialog {
        val dialog = EvaluateDialog(context)
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setSureListener { score, content ->
            sure(score, content)
        }.setCancelListener {
            cancel()
        }.setCloseListener {
            cancel()
        }.setOrderListener {
            order()
        }.setLookListener {
            look()
        }
        return dialog
    }

    /**
     * 显示开启消息提醒
     */
    fun showNotificationDialog(context: Activity, action: () -> Unit, close: (() -> Unit)? = null): NotificationDialog {
        val dialog = NotificationDialog(context)
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setSureListener {
            action()
        }.setCancelListener(close)
        return dialog
    }

    /**
     * 显示更新失败的dialog
     */
    fun showUpdateFailureDialog(context: Activity, content: String, btnTxt: String, retry: () -> Unit): UpdateFailureDialog {
        val dialog = UpdateFailureDialog(context)
        dialog.show()
        // Neither the back key nor an outside tap dismisses this dialog, and retry is the only
        // callback wired here.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // The content text and button label are applied after show().
        dialog.setContent(content, btnTxt)
        dialog.setRetryListener {
            retry()
        }
        return dialog
    }


    /**
     * 显示隐私声明dialog
     */
    fun showPrivacy(context: Activity, register: () -> Unit, privacy: () -> Unit, agree: () -> Unit, cancel: (() -> Unit)? = null): PrivacyDialog {
        val dialog = PrivacyDialog(context)
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        // Like the update-failure dialog, this cannot be dismissed by back or an outside tap.
        // cancel may be null and is passed unchanged.
        dialog.setCancelable(false)
        dialog.setRegisterListener {
            register()
        }.setPrivacyListener {
            privacy()
        }.setAgreeListener {
            agree()
        }.setCancelListener(cancel)
        return dialog
    }

    /**
     * 显示举报dialog
     * @param isReported Boolean 是否已被举报
     */
    fun showReportDialog(context: Activity, isReported: Boolean, list: List<ReportItemBean>, sure: (complainAttribute: String, content: String) -> Unit, cancel: () -> Unit = {}): ReportDialog {
        // isReported and list go into the constructor. ReportMoreClickListener also reaches this
        // after its login check.
        val dialog = ReportDialog(context, isReported, list)
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setSureListener { complainAttribute, content ->
            sure(complainAttribute, content)
        }.setCancelListener {
            cancel()
        }
        return dialog
    }

    /**
     * 举报更多的popUpWindow
     */
    fun showMoreReportPopWindow(context: Activity, ivReport: ImageButton, isReported: Boolean, list: MutableList<ReportItemBean>, sure: (complainAttribute: String, content: String) -> Unit, cancel: () -> Unit = {}) {
        // The popup is inflated from pop_report_more with background darkening at alpha 0.9f.
        val popWindow = CustomPopWindow.Builder(context).setView(R.layout.pop_report_more).setBgAlpha(0.9f).enableBgDark(true).build()
        val contentView = popWindow.view
        // Only the more_1 item gets a click handler. The drop-down x offset is -(popup width -
        // button width - 7dp). For example, with a 300px popup, a 48px button and 7dp = 21px, the
        // offset is -231, so the popup's right edge lands 21px past the button's right edge.
        contentView.findViewById<TextView>(R.id.more_1).setOnClickListener(ReportMoreClickListener(context, popWindow, isReported, list, sure, cancel))
        // 显示PopupWindow
        popWindow.showAsDropDown(ivReport, -(popWindow.width - ivReport.width - UIUtils.dp2px(context, 7)), 0)
    }

    /**
     * 显示首页广告dialog
     */
    fun showHomeAdvDialog(context: Activity, imageUrl: String, scheme: String, click:() -> Unit): HomeAdvDialog {
        val dialog = HomeAdvDialog(context, imageUrl, scheme)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Stores 3 under "home_show_status" every time this dialog is shown, right after show().
        UserDefaults.getInstance().setValue("home_show_status", 3)
        dialog.setClickImageListener {
            click()
        }
        return dialog
    }

    /**
     *  通用删除确认弹窗
     */
    fun showSimpleDelDialog(context: Activity, type: Int, title: String, left: String, right: String, sure: () -> Unit, del: (() -> Unit)? = null, titleSize: Float = 12f): MusicDeleteDialog {
        val dialog = MusicDeleteDialog(context, title, left, right, titleSize)
        // type is handed to setTitleColor. titleSize defaults to 12f.
        dialog.setTitleColor(type)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOnConfirmListener {
            sure()
        }
        // A delete listener is attached only when del is non-null; otherwise none is set here.
        if (del != null) {
            dialog.setDelListener {
                del()
            }
        }
        return dialog
    }

    /**
     * Builds (does not show) a confirm dialog from config: left runs on cancel, right on confirm. It has no close icon, so
     * hideDel changes nothing.
     */
    fun createConfirmDialog(context: Activity, config: MusicDeleteDialog.Config, left: () -> Unit, right: () -> Unit, @Suppress("UNUSED_PARAMETER") hideDel: Boolean = false): MusicDeleteDialog {
        val dialog = MusicDeleteDialog(context, config)
        dialog.setCanceledOnTouchOutside(false)
        // Unlike showSimpleDelDialog, where del is optional, left is always attached as the delete
        // listener and right as the confirm listener.
        dialog.setDelListener(left)
        dialog.setOnConfirmListener(right)
        return dialog
    }

    /**
     * 显示带标题的加载dialog
     */
    fun showThemeLoadingDialog(context: Activity, title: String = "加载中"): ThemeLoadingDialog {
        val dialog = ThemeLoadingDialog(context)
        dialog.show()
        // The text defaults to "加载中" when no title is given.
        dialog.setProgressText(title)
        // Unlike most dialogs here, both the back key and an outside tap can dismiss this loading
        // dialog.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * 显示修改问诊服务的dialog
     */
    fun showNewConsultServiceModifyDialog(context: Activity, doctorId: Long, serviceId: Long, serviceName: String, action: (timeId: Long) -> Unit, cancel: (() -> Unit)? = null): NewConsultServiceModifyDialog {
        val dialog = NewConsultServiceModifyDialog(context)
        dialog.show()
        // The cancel action is registered before setData, and the selection action after it. Both
        // happen after show().
        dialog.addCancelAction(cancel)
        dialog.setData(doctorId, serviceName, serviceId)
        dialog.addAction(action)
        return dialog
    }

    /**
     * 服务排序选择dialog
     */
    fun showServiceSortDialog(context: Activity, originList: MutableList<TagParser>, save:((parentPosition: Int, list: MutableList<TagSortBean>) -> Unit)? = null, dismiss:() -> Unit): ServiceSortDialog {
        val dialog = ServiceSortDialog(context,originList)
        dialog.show()
        // save may be null, but dismiss is required and is attached after it.
        dialog.setSelectListener(save)
        dialog.setDismissAction(dismiss)
        return dialog
    }

    /**
     * 显示级联选择省市区的dialog
     */
    fun showProvinceDialog(context: Activity, originList: List<ProvinceParser>, selectList: MutableList<ProvinceCityDistrictParse>, save: ((selectList: MutableList<ProvinceCityDistrictParse>)->Unit)? = null): ProvinceDialog {
        // The selectList passed in is handed to the constructor, and save receives a mutable list
        // of selections.
        val dialog = ProvinceDialog(context, originList, selectList)
        dialog.show()
        dialog.setSelectListener(save)
        return dialog
    }

    /**
     * 显示原因列表的dialog
     */
    fun showRefuseDialog(context: Activity, type: String, reasonList: List<ServiceOtherModeParser>, action: (reason: String) -> Unit): ReasonListDialog {
        // type and reasonList go to ReasonListDialog. action receives the chosen reason as a
        // String.
        val dialog = ReasonListDialog(context,type,reasonList)
        dialog.show()
        dialog.setSelectListener(action)
        return dialog
    }

    /**
     * 显示简单提示dialog
     */
    fun showSimpleAlertDialog(context: Activity, action: () -> Unit, title:String? = null, left:String? = null, right:String? = null): SimpleAlertDialog {
        // title, left and right may each be null and are passed to the constructor unchanged.
        val dialog = SimpleAlertDialog(context, title, left, right)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setSureListener {
            action()
        }
        return dialog
    }

    /**
     * 显示简单提示dialog
     */
    fun showVideoSimpleAlertDialog(context: Activity, title:String? = null, left:String? = null, right:String? = null, simple:Boolean = false): VideoSimpleAlertDialog {
            // No listener is attached here, so any button handling must be added by the caller on
            // the returned dialog.
            val dialog = VideoSimpleAlertDialog(context, title, left, right,simple)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        return dialog
    }

    /**
     * 确定删除的dialog, hideDel默认false
     */
    fun showDeletePatientDialog(context: Activity, bean: PatientDeleteDialog.DeleteDialogBean, left: () -> Unit,right: () -> Unit,hideDel:Boolean = false): PatientDeleteDialog {
        val dialog = PatientDeleteDialog(context)
        dialog.show()
        // Both back and outside taps can dismiss this dialog. setData then receives the bean, both
        // callbacks and hideDel after show().
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setData(bean,left,right,hideDel)
        return dialog
    }

}

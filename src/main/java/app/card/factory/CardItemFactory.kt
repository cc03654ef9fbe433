/*
 * Builds RecyclerView row items (HealthDataItem) from lists of beans. createCardItems picks the
 * item class from each bean's cardType status code. createItemsForType picks it from a type string
 * given by the caller and casts every element to the bean class that type expects. Both fill a new
 * ArrayList in input order and keep no state between calls. Most non-card types put a LineItem
 * divider before each row, so the result can be longer than the input.
 */
package app.card.factory

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig.StatusCodes.CODE_101
import app.config.AppConfig.StatusCodes.CODE_108
import app.config.AppConfig.StatusCodes.CODE_136
import app.config.AppConfig.StatusCodes.CODE_137
import app.config.AppConfig.StatusCodes.CODE_138
import app.config.AppConfig.StatusCodes.CODE_139
import app.config.AppConfig.StatusCodes.CODE_140
import app.config.AppConfig.StatusCodes.CODE_143
import app.config.AppConfig.StatusCodes.CODE_145
import app.config.AppConfig.StatusCodes.CODE_147
import app.config.AppConfig.StatusCodes.CODE_158
import app.config.AppConfig.StatusCodes.CODE_160
import app.config.AppConfig.StatusCodes.CODE_161
import app.config.AppConfig.StatusCodes.CODE_301
import app.config.AppConfig.StatusCodes.CODE_302
import app.config.AppConfig.StatusCodes.CODE_303
import app.consult.service.ui.ConsultServiceDataItem
import app.consult.service.ui.HistoryPrescriptionItem
import app.consult.service.ui.ItemClickCallback
import app.consult.service.ui.OneDayScheduleItem
import app.consult.service.ui.PatientComplaintItem
import app.consult.service.ui.PrescriptionDataItem
import app.consult.service.ui.PrescriptionDataItem2
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.health.card.BannerCardDataItem
import app.health.card.Card108DataItem
import app.health.card.Card147Item
import app.health.card.Card158Item
import app.health.card.Card160Item
import app.health.card.Card161Item
import app.health.card.Card302DataItem
import app.health.card.Card303DataItem
import app.health.card.CommonCardDataItem
import app.health.card.CourseCardDataItem
import app.health.card.NoticeCardDataItem
import app.health.card.VisitorCardItem
import app.home.item.LineItem
import app.message.item.AccountNotifyItem
import app.message.item.ActivityNotifyItem
import app.message.item.MessageChatItem
import app.message.item.MessageSystemItem
import app.message.item.OrderNotifyItem
import app.message.item.SystemNotifyItem
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.bean.MessageGroupBean
import com.zendemex.doctor.data.bean.LineBean
import com.zendemex.doctor.data.item.card.Card136DataItem
import com.zendemex.doctor.data.item.card.Card139DataItem
import com.zendemex.doctor.data.item.card.Card140DataItem
import com.zendemex.doctor.data.item.card.Card143DataItem
import com.zendemex.ws.bean.DoctorOrderBean
import com.zendemex.ws.bean.MyConsultServiceParser
import com.zendemex.ws.bean.PatientBottomBean
import com.zendemex.ws.bean.PatientCaseBean
import com.zendemex.ws.bean.PatientComplaintBean
import com.zendemex.ws.bean.PrescriptionBean
import com.zendemex.ws.dataitem.PatientCaseDataItem

/***
 * 根据  列表数据 创建item
 */
object CardItemFactory {

  /**
   * Each bean becomes at most one item, and from is passed unchanged to every constructor. An
   * empty input gives an empty list.
   */
  fun createCardItems(
    it: List<CommonCardBean<Any>>,
    from: String
  ): ArrayList<HealthDataItem<*, out RecyclerView.ViewHolder>> {
    val list = ArrayList<HealthDataItem<*, out RecyclerView.ViewHolder>>()
    // The when has no else branch, so a bean whose cardType matches none of these codes is dropped
    // silently and the result can be shorter than the input.
    it.forEach { item ->
      when (item.cardType) {
        CODE_101 -> {
          list.add(CommonCardDataItem(item, from))
        }
        CODE_108 -> {
          list.add(Card108DataItem(item, from))
        }
        CODE_136 -> {
          list.add(Card136DataItem(item, from))
        }
        CODE_137 -> {
          list.add(BannerCardDataItem(item, from))
        }
        CODE_138 -> {
          list.add(CourseCardDataItem(item, from))
        }
        CODE_139 -> {
          list.add(Card139DataItem(item, from))
        }
        CODE_140 -> {
          list.add(Card140DataItem(item, from))
        }
        CODE_143 -> {
          list.add(Card143DataItem(item, from))
        }
        CODE_145 -> {
          list.add(NoticeCardDataItem(item, from))
        }
        CODE_147 -> {
          list.add(Card147Item(item, from))
        }

        CODE_158 -> {
          list.add(Card158Item(item, from))
        }

        CODE_160 -> {
          list.add(Card160Item(item, from))
        }

        CODE_161 -> {
          list.add(Card161Item(item, from))
        }
        CODE_301 -> {
          list.add(VisitorCardItem(item, from))
        }
        CODE_302 -> {
          list.add(Card302DataItem(item, from))
        }
        CODE_303 -> {
          list.add(Card303DataItem(item, from))
        }
      }
    }
    return list
  }

  /**
   * type is compared as an exact, case-sensitive string, so a value that matches no branch gives
   * an empty list. Each branch casts elements to a concrete bean class, and a mismatch throws
   * ClassCastException at runtime. activity and map are read only by the branches that need them.
   */
  fun <T> createItemsForType(
    data: List<T>,
    from: String,
    type: String,
    activity: Activity? = null,
    map: Map<String, String?>? = null
  ): ArrayList<HealthDataItem<*, out RecyclerView.ViewHolder>> {
    val list = ArrayList<HealthDataItem<*, out RecyclerView.ViewHolder>>()
    data.forEach { item ->
      when (type) {
        "non_card_home_prescription" -> { //首页处方
          // activity!! throws NullPointerException when the caller relies on the null default for
          // this type.
          list.add(PrescriptionDataItem(activity!!, item as PrescriptionBean))
        }
        "non_card_my_service" -> { //问诊列表item
          // A divider of height 1f goes before every row, so n beans give 2n items here.
          list.add(LineItem(LineBean(height = 1f)))
          // The item gets the whole data list as well as its own element. The list cast is
          // unchecked because of generic erasure, so its element type is not verified at this
          // point.
          list.add(
            ConsultServiceDataItem(
              data as List<MyConsultServiceParser>,
              item as MyConsultServiceParser
            )
          )
        }
        "NON_CARD_PATIENT" -> { //患者item
          list.add(LineItem(LineBean(height = 1f)))
          // 来访页面
          if (from == "来访bottom") {
            item as PatientBottomBean
            list.add(ItemClickCallback(item, true))
          } else {
            item as PatientBottomBean
            list.add(ItemClickCallback(item, false))
          }
        }
        "non_card_doctor_prescription" -> { //接诊处方
          list.add(LineItem(LineBean(height = 1f)))
          list.add(
            PrescriptionDataItem2(
              item as PrescriptionBean
            )
          )
        }
        "non_card_patient_complaint" -> { //患者主述item
          list.add(LineItem(LineBean(height = 1f)))
          list.add(PatientComplaintItem(item as PatientComplaintBean))
        }
        "non_card_patient_case" -> { //患者 病历item
          list.add(LineItem(LineBean(height = 1f)))
          list.add(PatientCaseDataItem(item as PatientCaseBean))
        }
        "non_card_history_prescription" -> { //历史处方
          list.add(LineItem(LineBean(height = 1f)))
          // The divider above is added before this check, so it stays in the list even when the
          // item is skipped. For example, {"orderId":"A1","interrogationStatus":"2"} adds an item
          // with "A1" and 2. A map with an empty orderId adds only the divider. A status that is
          // not an integer makes toInt throw NumberFormatException.
          map?.let {
            // 有参数时，只有问诊状态和订单号都不为空才添加
            if (!it["interrogationStatus"].isNullOrEmpty() && !it["orderId"].isNullOrEmpty()) {
              list.add(
                HistoryPrescriptionItem(
                  item as PrescriptionBean,
                  it["orderId"],
                  it["interrogationStatus"]!!.toInt()
                )
              )
            }
          } ?: kotlin.run {
            // With no map, the item gets a null orderId and a fixed status of 1.
            list.add(HistoryPrescriptionItem(item as PrescriptionBean, null, 1))
          }
        }
        "non_card_doctor_home_one_day_schedule" -> { //医生首页 今日排班列表
          list.add(LineItem(LineBean(height = 1f)))
          list.add(
            OneDayScheduleItem(
              item as DoctorOrderBean
            )
          )
        }
        "non_card_message_system" -> { //系统消息列表
          // Message lists use a taller 9f divider instead of the 1f used above.
          list.add(LineItem(LineBean(height = 9f)))
          list.add(SystemNotifyItem(item as AppMessageItem))
        }
        "non_card_message_activity" -> {
          list.add(LineItem(LineBean(height = 9f)))
          list.add(ActivityNotifyItem(item as AppMessageItem))
        }
        "non_card_message_account" -> {
          list.add(LineItem(LineBean(height = 9f)))
          list.add(AccountNotifyItem(item as AppMessageItem))
        }
        "non_card_message_order" -> {
          list.add(LineItem(LineBean(height = 9f)))
          list.add(OrderNotifyItem(item as AppMessageItem))
        }
        "non_card_mine_psychology" -> {
        }
        "non_card_system_message" -> {
          // return@forEach moves on to the next element instead of leaving the function, so
          // non-MessageGroupBean elements are skipped. This branch adds no divider. After the
          // check, item is smart-cast to MessageGroupBean.
          if (item !is MessageGroupBean) return@forEach
          // A msgType of exactly 2000 gives a chat row, and any other value gives a system row.
          if (item.msgType == 2000) {
            list.add(MessageChatItem(item))
          } else {
            list.add(MessageSystemItem(item))
          }
        }

      }
    }
    // Holds the items in input order, with dividers placed before the rows they separate.
    return list
  }

}

/*
 * Shows a list of checkbox options whose checked state is written straight into each bean's status
 * field, with 1 for checked and 0 for unchecked. The type passed at construction picks both the
 * text shown on each checkbox and the text returned by getSelectString: desc for other settings
 * and reject reasons, and title for service selection. getSelectServiceId and getSelectString read
 * the status values back out in data order and join them with commas.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.widget.CheckBox
import android.widget.CompoundButton

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.ServiceOtherModeParser

class OtherSettingAdapter(
    val mContext: Context,
    val type: String
) : BaseRecycleAdapter<ServiceOtherModeParser>(mContext) {

    companion object {
        const val TITLE_OTHER_SETTING = "其他设置"
        const val TITLE_SELECT_SERVICE = "选择服务"
        const val TITLE_REJECT_REASON = "拒绝理由"
    }

    /**
     * Each listener holds only its own bean, so toggling a box changes nothing but that entry's
     * status.
     */
    private class CheckedChangeListener(private val bean: ServiceOtherModeParser) :
        CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            bean.status = if (isChecked) 1 else 0
        }
    }

    /**
     * For example, checked entries with serviceId 3 and 7 give "3,7", and no checked entries give
     * an empty string.
     */
    fun getSelectServiceId(): String {
        val selectBeanList = mutableListOf<Long>()
        for (bean in data) {
            if (bean.status == 1) {
                selectBeanList.add(bean.serviceId)
            }
        }
        return selectBeanList.joinToString(",")
    }

    fun getSelectString(): String {
        val selectList = mutableListOf<String>()
        for (bean in data) {
            if (bean.status == 1) {
                // A type matching none of the three constants adds nothing, so the result is
                // empty.
                when (type) {
                    TITLE_OTHER_SETTING -> selectList.add(bean.desc)
                    TITLE_SELECT_SERVICE -> selectList.add(bean.title)
                    TITLE_REJECT_REASON -> selectList.add(bean.desc)
                }
            }
        }
        return selectList.joinToString(",")
    }

    override fun getLayoutId(): Int {
        return R.layout.item_other_setting
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: ServiceOtherModeParser, position: Int) {
        val cbItemOtherSetting: CheckBox = holder.getView(R.id.cb_item_other_setting) as CheckBox
        // With an unknown type the checkbox text is not set, so a recycled view keeps its previous
        // text.
        when (type) {
            TITLE_OTHER_SETTING -> cbItemOtherSetting.text = bean.desc
            TITLE_SELECT_SERVICE -> cbItemOtherSetting.text = bean.title
            TITLE_REJECT_REASON -> cbItemOtherSetting.text = bean.desc
        }
        // The old listener is removed before isChecked is set, otherwise the previously bound
        // bean's status would be overwritten with this bean's state.
        cbItemOtherSetting.setOnCheckedChangeListener(null)
        cbItemOtherSetting.isChecked = bean.status == 1
        cbItemOtherSetting.setOnCheckedChangeListener(CheckedChangeListener(bean))
    }
}

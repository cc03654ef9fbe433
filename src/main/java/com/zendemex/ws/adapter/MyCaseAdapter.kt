/*
 * Binds case entries into a list that can end in a footer row, where each case row shows an
 * avatar, a name, a sex/age label and an order count. getItemViewType marks the last position as
 * view type 0 when a footer exists, and getLayoutId maps that type to the footer layout and any
 * other type to the case row layout. Tapping a case row opens OrderFinishListActivity with a
 * scheme URL carrying that entry's userId.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View

import com.zendemex.base.util.StringUtil
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.base.BaseViewTypeRecycleAdapter
import com.zendemex.doctor.health_ui.R
import com.zendemex.ws.bean.CaseEntity
import com.zendemex.ws.ui.order.OrderFinishListActivity

class MyCaseAdapter(val context: Context) : BaseViewTypeRecycleAdapter<CaseEntity>(context) {

    /**
     * Only the final position can be the footer, and only while hasFooter() is true; every other
     * row gets type 17, which getLayoutId treats as a case row.
     */
    override fun getItemViewType(position: Int): Int {
        // view type 0 is the footer
        if (hasFooter() && position == itemCount - 1) {
            return 0
        }
        return 17
    }

    override fun convertNormal(holder: BaseRecycleViewHolder, bean: CaseEntity, position: Int) {
        holder.setImageUrl(R.id.iv_img, bean.avatar.s)
        holder.setText(R.id.txt_name, "${bean.displayName}")
        // Sex codes other than 1 or 2 give an empty label, so only the age can show.
        val sex = when (bean.sex) {
            1 -> "男"
            2 -> "女"
            else -> ""
        }
        // An age of 0 gives an empty string rather than "0岁".
        val age = if (bean.age == 0) "" else "${bean.age.toString()}岁"
        if (StringUtil.isSame("岁", age)) {
            holder.setText(R.id.txt_sex_age, "")
        } else if (StringUtil.isNotEmpty(sex) && bean.age != 0)
            holder.setText(R.id.txt_sex_age, "${sex}/${bean.age}岁")
        else
            holder.setText(R.id.txt_sex_age, "${sex}${age}")
        holder.setText(R.id.txt_num, "咨询订单：${bean.orderCount}")
        // The listener is set on every bind, so a recycled row opens the list for the entry it
        // currently shows.
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                OrderFinishListActivity.start(
                    context,
                    "zdhealth://my/consult/list?containerId=20107&pageType=1001&appBusinessId=103&orderStatus=3&userId=${bean.userId}",
                    0
                )
            }

        })
    }

    override fun getLayoutId(viewType: Int): Int {
        return if (viewType == 0)
            R.layout.item_footer
        else
            R.layout.item_case_layout
    }

    /**
     * The footer row has nothing to bind.
     */
    override fun convertFooter(holder: BaseRecycleViewHolder?, position: Int) {
    }
}

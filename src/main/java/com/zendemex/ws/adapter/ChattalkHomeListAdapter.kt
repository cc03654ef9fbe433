/*
 * Binds each chat-service row with the avatar, name, expiry text and a minutes line built from two
 * durations, plus an optional action button taken from the bean's button list. Tapping that button
 * opens the entry's scheme through SchemeRouter, and tapping anywhere else on the row opens the
 * order detail screen for the bean's orderId.
 */
package com.zendemex.ws.adapter

import android.content.Context

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.health_ui.R
import com.zendemex.ws.bean.DrChatHomeBean
import com.zendemex.ws.ui.order.ListenerOrderDetailActivity

import app.card.factory.SchemeRouter

/*
* 聊天主页
* */
class ChattalkHomeListAdapter : BaseRecycleAdapter<DrChatHomeBean> {
    constructor(mContext: Context) : super(mContext)

    override fun convert(holder: BaseRecycleViewHolder, bean: DrChatHomeBean, postion: Int) {
        holder.setImageUrl(R.id.iv_img, bean.avatar?.m)
        holder.setText(R.id.tv_name, bean.nickName)
        holder.setText(R.id.tv_date_time, "有效期至" + bean.serviceTime)
        // Both durations are divided by 60000, so 5400000 and 1800000 show as 共 90 分钟/剩余30分钟.
        holder.setText(R.id.tv_left_time, "共 " + bean.duration / (1000 * 60) + " 分钟/剩余" + bean.overDuration / (1000 * 60) + "分钟")
        // Only the first button entry is used. The view is hidden for a null or empty list because recycled
        // rows may still show an earlier button.
        if (bean.buttonVoList != null && bean.buttonVoList.isNotEmpty()) {
            holder.setVisible(R.id.tv_see_more, true)
            holder.setText(R.id.tv_see_more, bean.buttonVoList[0].title)
            holder.getView<android.view.View>(R.id.tv_see_more).setOnClickListener { SchemeRouter.getInstance().open(context, bean.buttonVoList[0].scheme) }

        } else {
            holder.setVisible(R.id.tv_see_more, false)
        }

        // The listener is set again on every bind, so a recycled row opens the order of the bean
        // it now shows.
        holder.itemView.setOnClickListener { ListenerOrderDetailActivity.start(context, bean.orderId) }

    }

    override fun getLayoutId(): Int = R.layout.item_chattalk_list
}

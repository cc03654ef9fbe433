/*
 * Binds a paged list of order beans into RecyclerView rows, with one footer row at the end when
 * the base adapter reports a footer. getItemViewType picks a type per position, and getLayoutId
 * turns that type into a layout. convertNormal then fills each order row from bean.ext, with
 * different content for doctor members and other members. Action buttons from buttonVoList are
 * handed, with their TextView, to the callback set through inWaitRoom, so inWaitRoom should be
 * called before rows are bound or those buttons go unconfigured.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.dubmic.basic.utils.TimeUtils
import com.zendemex.base.R
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.base.BaseViewTypeRecycleAdapter
import com.zendemex.base.bean.ListBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.bean.CommonCardBean.ButtonVo
import com.zendemex.ws.bean.DrOrderListBean
import com.zendemex.ws.ui.order.ListenerOrderDetailActivity
import com.zendemex.ws.ui.order.ListenerOrderListFragment
import com.zendemex.base.config.Constants
import com.zendemex.base.util.StringUtil
import app.consult.prefs.AuthChecker
import app.card.factory.toStringPrice

class OrderListAdapter(val context: Context) : BaseViewTypeRecycleAdapter<ListBean<DrOrderListBean>>(context) {
    /**
     * Set only by inWaitRoom; while it is null, action views are shown or hidden but never wired
     * up.
     */
    private var mInWaitRoom: ((ButtonVo,TextView)-> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        // Type 0 goes only to the last position when a footer exists, and getLayoutId maps 0 to
        // the footer layout and every other value to the order row.
        return if (hasFooter() && position == itemCount - 1) {
            0
        } else {
            17
        }
    }
    fun inWaitRoom(inWaitRoom: (ButtonVo,TextView)->Unit){
         mInWaitRoom = inWaitRoom
    }

    override fun convertFooter(holder: BaseRecycleViewHolder?, position: Int) {
        holder?.getView<AppCompatTextView>(R.id.tv_txt)?.setBackgroundColor(
            ResourcesCompat.getColor(
                mContext.resources,
                R.color.color_f4f4f4,
                null
            )
        )
        // The loading indicator is always made visible here, whatever the position.
        holder?.setVisible(com.zendemex.doctor.R.id.clp_loading, true)
    }

    override fun convertNormal(holder: BaseRecycleViewHolder, bean: ListBean<DrOrderListBean>, position: Int) {
        holder.setImageUrl(com.zendemex.doctor.health_ui.R.id.iv_img, bean.ext.avatar?.m)
        holder.setText(net.lucode.hackware.magicindicator.R.id.tv_name, bean.title)
        AuthChecker.setPriceFont(mContext, holder.getView<View>(com.zendemex.doctor.R.id.tv_od_price) as TextView)

        holder.setText(com.zendemex.doctor.R.id.tv_od_price, "¥" + toStringPrice(bean.ext.price))
        holder.setText(com.zendemex.doctor.R.id.tv_order_create_time, TimeUtils.format(bean.ext.createTime, "yyyy-MM-dd HH:mm"))
        holder.setText(com.zendemex.doctor.R.id.tv_od_type, ListenerOrderListFragment.getStatusText(bean.ext.orderStatus))
        // Rows are recycled, so the button view is set visible or gone on every bind rather than
        // left from an earlier order.
        if(StringUtil.hasItems(bean.ext.buttonVoList)){
            holder.setVisible(com.zendemex.doctor.R.id.tv_action_more,true)
            // Only the first button is passed here; the non-doctor branch below passes the second
            // one with its own view.
            mInWaitRoom?.invoke(bean.ext.buttonVoList[0],holder.getView(com.zendemex.doctor.R.id.tv_action_more))
        }else{
            holder.setVisible(com.zendemex.doctor.R.id.tv_action_more,false)
        }
        val myMem = CurrentData.user().memberBean
        // Content depends on the logged-in member, not the order: doctors see service type and
        // booking time, others see call minutes and usage.
        if(myMem.type== Constants.MEMBER_TYPE_DOCTOR){
            holder.setText(R.id.tv_content,ListenerOrderListFragment.getServiceTypeText(bean.ext.serviceType))
            if(StringUtil.isNotEmpty(bean.ext.worktime)){
                holder.setText(com.zendemex.doctor.R.id.tv_content_2,"预约时间:"+bean.ext.worktime)
            }else{
                holder.setText(com.zendemex.doctor.R.id.tv_content_2,"预约时间:"+bean.ext.serviceInfo)
            }
        }else{
            // Integer division turns the stored duration into whole minutes, e.g. 1,530,000 / 1000
            // / 60 = 25, with the remainder dropped.
            holder.setText(R.id.tv_content,"${bean.ext.duration/1000/60}分钟语音倾诉")
            // Clearing the text on zero keeps a recycled holder from showing the previous order's
            // used time.
            if(bean.ext.overDuration==0L){
                holder.setText(com.zendemex.doctor.R.id.tv_content_2,"")
            }else{
                holder.setText(com.zendemex.doctor.R.id.tv_content_2,"已用时长:"+"${bean.ext.overDuration/1000/60}分钟")
            }
            if(bean.ext.buttonVoList.size>1){
                (holder.getView<View>(com.zendemex.doctor.R.id.tv_money_back)).visibility = View.VISIBLE
                // Append the order's display info to the scheme only once
                if(bean.ext.buttonVoList[1].scheme.contains("?")&&!bean.ext.buttonVoList[1].scheme.contains("imageUrl")){
                    // The scheme is rewritten on the bean itself, so a later bind sees "imageUrl"
                    // and skips this block; checking for "?" ensures the appended "&" pairs join
                    // an existing query.
                    bean.ext.buttonVoList[1].scheme = bean.ext.buttonVoList[1].scheme +"&imageUrl="+bean.ext.avatar?.m
                    bean.ext.buttonVoList[1].scheme = bean.ext.buttonVoList[1].scheme +"&name="+bean.ext.nickName
                    bean.ext.buttonVoList[1].scheme = bean.ext.buttonVoList[1].scheme +"&content="+"${bean.ext.duration/1000/60}分钟语音倾诉"
                    bean.ext.buttonVoList[1].scheme = bean.ext.buttonVoList[1].scheme +"&price="+"¥"+bean.ext.price
                }
                // The second button goes to the callback only after its scheme has been extended.
                mInWaitRoom?.invoke(bean.ext.buttonVoList[1],holder.getView(com.zendemex.doctor.R.id.tv_money_back))
            }else{
                (holder.getView<View>(com.zendemex.doctor.R.id.tv_money_back)).visibility = View.GONE
            }
        }

        // The listener is replaced on each bind, so a click always opens the detail for the order
        // now bound to this holder.
        holder.itemView.setOnClickListener {
            ListenerOrderDetailActivity.start(mContext, bean.ext.orderId)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return if (viewType == 0) com.zendemex.doctor.R.layout.item_footer else com.zendemex.doctor.R.layout.item_order_list
    }

    fun test() {}

}

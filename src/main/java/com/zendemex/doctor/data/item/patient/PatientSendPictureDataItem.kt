/*
 * A RecyclerView item shows one image from its string data through Fresco, with an overlay made of
 * a dim layer and a "see" icon. Tapping the item flips operateShow when clickable is true. The
 * "see" icon reports the bound position to seeAction. The overlay flag lives on the item rather
 * than the holder, so it follows the data across rebinds.
 */
package com.zendemex.doctor.data.item.patient

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils

class PatientSendPictureDataItem(data: String) : HealthDataItem<String, RecyclerView.ViewHolder>(data) {

    /**
     * Side length in pixels for both the image and the layer. A value of 0 or less keeps the
     * layout's own sizes.
     */
    var size = 0

    // 操作遮罩浮层是否显示
    var operateShow = false

    // 点击图片是否切换遮罩
    var clickable = true

    var seeAction: ((position: Int) -> Unit)? = null

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Applied first so a recycled holder shows this item's overlay state and not that of the
        // item it last held.
        updateOverlay(holder)
        holder.itemView.setOnClickListener(ClickProxy(View.OnClickListener {
            if (clickable) {
                operateShow = !operateShow
                updateOverlay(holder)
            }
        }))
        holder.itemView.findViewById<AppCompatImageView>(R.id.tv_see)
            .setOnClickListener(ClickProxy(View.OnClickListener { seeAction?.invoke(position) }))
        if (size > 0) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.sdv_pic).layoutParams.let {
                it.width = size
                it.height = size
            }
            holder.itemView.findViewById<View>(R.id.v_layer).layoutParams.let {
                it.width = size
                it.height = size
            }
        }
        FrescoUtils.setImage(
            holder.itemView.findViewById(R.id.sdv_pic),
            mData,
            com.zendemex.base.R.color.default_image
        )
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_patient_send_picture_item
    }

    /**
     * Both views switch together. GONE rather than INVISIBLE means they take no space while
     * hidden.
     */
    private fun updateOverlay(holder: RecyclerView.ViewHolder) {
        if (operateShow) {
            holder.itemView.findViewById<View>(R.id.v_layer).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.tv_see).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.v_layer).visibility = View.GONE
            holder.itemView.findViewById<AppCompatImageView>(R.id.tv_see).visibility = View.GONE
        }
    }
}

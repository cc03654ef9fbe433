/*
 * Binds music card items to a song row with a listener count, title, cover image and tap action.
 * For count and title, the view is shown with the text when the value is non-empty and not the
 * literal "null", and hidden otherwise. The first cover image loads resized through FrescoUtils,
 * and a tap opens the scheme via SchemeRouter.
 */
package com.zendemex.doctor.ui.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.FrescoUtils
import app.card.factory.SchemeRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.bean.CommonCardItemBean
import net.lucode.hackware.magicindicator.R

class CommonMusicSongAdapter(val context: Context) :
    BaseRecycleAdapter<CommonCardItemBean>(context){
    
    @SuppressLint("SetTextI18n")
    override fun convert(
        holder: BaseRecycleViewHolder,
        bean: CommonCardItemBean,
        postion: Int
    ) {
        val tv_album_song: AppCompatTextView? =
            holder.getView(com.zendemex.doctor.R.id.tv_album_song) as AppCompatTextView
        // 带"null"字符判断
        bean.count?.let {
            if (it.isNotEmpty() && it != "null"){
                tv_album_song?.visibility = View.VISIBLE
                // A count of "12" displays as "12人收听".
                tv_album_song?.text = "$it"+"人收听"
            }
        }
        // This check is the exact opposite of the one above, so a null, empty or "null" count
        // hides the view.
        if (bean.count.isNullOrEmpty() || bean.count == "null") {
            tv_album_song?.visibility = View.GONE
        }
        
        val tv_album_title: AppCompatTextView =
            holder.getView(R.id.tv_title) as AppCompatTextView
        // 带"null"字符判断
        bean.title?.let {
            if (it.isNotEmpty() && it != "null"){
                tv_album_title.visibility = View.VISIBLE
                tv_album_title.text = "$it"
            }
        }
        // As with the count, every title the branch above did not show is hidden, including a null
        // one.
        if (bean.title.isNullOrEmpty() || bean.title == "null") {
            tv_album_title.visibility = View.GONE
        }
        
        val iv_avator: SimpleDraweeView = holder.getView(com.zendemex.doctor.R.id.iv_image_bg) as SimpleDraweeView
        bean.cover?.let {
            if (it.isNotEmpty()){
                iv_avator.controller = FrescoUtils.loadResizeImage(context, bean.cover[0].image, 95,95)
            }
        }

        // The scheme is checked at tap time, and an empty or "null" scheme makes the tap do
        // nothing.
        holder.itemView.setOnClickListener {
            bean.scheme?.let { it1 ->
                if(it1.isNotEmpty() && it1 != "null"){
                    SchemeRouter.getInstance().open(context,it1)
                }
            }
        }
    }
    
    override fun getLayoutId(): Int = com.zendemex.doctor.R.layout.item_music_single_music
}

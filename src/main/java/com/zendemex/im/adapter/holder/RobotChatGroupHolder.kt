/*
 * Fills a container with image tiles, one for each RobotChatBean in the first card's item, and
 * each tile opens its bean's scheme on tap. bindData clears the container before adding new
 * children, so rebinding does not stack tiles. createView builds and wires up a single tile.
 */
package com.zendemex.im.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.card.factory.ClickProxy
import app.card.factory.DensityUtil2
import app.card.factory.SchemeRouter
import com.dubmic.basic.log.Log
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

class RobotChatGroupHolder(val context: Context, itemView: View) : BaseChatHolder(itemView) {

    private val containerView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_container)!!
    private val inflater = LayoutInflater.from(context)
    fun bindData(cardList: List<CommonCardBean<List<RobotChatBean>>>) {
        // An empty list returns without hiding the row or removing the old tiles.
        if (cardList.isEmpty()) {
            Log.d("mylog", "cardType 112 集合为空")
            return
        }
        // Serialises the whole card list on every bind just to write this log line.
        Log.d("mylog", "bind  cardType 112 --" + Gson().toJson(cardList))
        try {
            val item = cardList[0].item
            containerView.removeAllViews()
            for (bean in item) {
                containerView.addView(createView(bean))
            }
        } catch (e: Exception) {
            Log.d("mylog", "cardType 112 解析失败--- $e")
        }
    }


    private fun createView(data: RobotChatBean): View {
        // Each tile is inflated without a parent and then added by bindData. The null check on the
        // image's params guards the resize, which sets the tile to 233 by 119 dp.
        val view = inflater.inflate(R.layout.item_chat_robot_list_single_item, null)
        val imageView: SimpleDraweeView =
            view.findViewById<SimpleDraweeView>(R.id.sv_item)
        val params = imageView.layoutParams
        if (params != null) {
            params.width = DensityUtil2.dp2px(context, 233f)
            params.height = DensityUtil2.dp2px(context, 119f)
        }

        val url = data.cover
        if (url != null) {
            // Only the first cover URL is used; an empty or null list leaves the image unset.
            for (i in 0 until url.size) {
                if (i == 0) {
                    imageView
                        .setImageURI(url[i])
                }

            }
        }
        imageView.setOnClickListener(ClickProxy(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val scheme = data.scheme
                // A blank scheme or the literal "null" makes the tap do nothing.
                if (!scheme.isNullOrEmpty() && scheme != "null") {
                    SchemeRouter.getInstance().open(context, scheme)
                }
            }

        }))
        return view
    }

}

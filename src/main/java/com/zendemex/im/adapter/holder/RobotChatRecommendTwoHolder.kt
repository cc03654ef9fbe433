/*
 * Shows up to two recommendation tiles in a chat row, built from the first card's item, which Gson
 * parses into Card134Bean entries. Entry 0 fills the first tile and entry 1 the second; any later
 * entries are ignored, and the second tile is hidden when fewer than two arrive. Each tile's
 * title, description and avatar depend on recommendType, and its background comes from covers. A
 * tap hands that tile's bean to the caller's block through a listener wrapped in ClickProxy. Empty
 * input and parse failures return early after logging.
 */
package com.zendemex.im.adapter.holder

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import app.consult.prefs.LogUtil
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import com.dubmic.basic.log.Log
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card134Bean

class RobotChatRecommendTwoHolder(val context: Context, itemView: View) : BaseChatHolder(itemView) {
    // 第一张卡片布局
    private val flFirstView = itemView.findViewById<FrameLayout>(R.id.fl_first)!!
    private val bgFirstView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_first)!!
    // 第二张卡片布局
    private val flSecondView = itemView.findViewById<FrameLayout>(R.id.fl_second)!!
    private val bgSecondView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_second)!!
    // 卡片头像
    private val headerFirstView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_header_first)!!
    private val headerSecondView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_header_second)!!
    // 卡片标题与简介
    private val titleFirstView = itemView.findViewById<AppCompatTextView>(R.id.tv_title_first)!!
    private val titleSecondView = itemView.findViewById<AppCompatTextView>(R.id.tv_title_second)!!
    private val descFirstView = itemView.findViewById<AppCompatTextView>(R.id.tv_desc_first)!!
    private val descSecondView = itemView.findViewById<AppCompatTextView>(R.id.tv_desc_second)!!

    /**
     * Only cardList[0] is read, and block receives the bean of whichever tile is tapped. When the
     * list is null or empty, or its item fails to parse, the method returns before touching
     * visibility or text, so the views keep their previous content.
     */
    fun bindData(cardList: List<CommonCardBean<Any>>?, block: (Card134Bean) -> Unit) {
        if (cardList.isNullOrEmpty()) {
            Log.d("robotEvent", "cardType 134 集合为空")
            return
        }
        // Parsing is kept separate so that a bad item returns before any view changes; a null
        // parse result passes through as null and is handled below.
        val itemBeans = try {
            val commonCardBean = cardList[0]
            val type = object : TypeToken<List<Card134Bean>>(){}.type
            with(GsonUtils.parseWithType(commonCardBean.item, type) as List<Card134Bean>?) {
                this
            }
        }catch (e: Throwable){
            LogUtil.e("robotEvent", "card134 解析失败")
            return
        }
        try {
            // A list that parsed but holds no beans hides the whole item.
            if (itemBeans.isNullOrEmpty()){
                itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE
            // The second tile shows only with at least two beans: one bean gives GONE, while three
            // beans give VISIBLE and the third is never read.
            flSecondView.visibility = if (itemBeans.size > 1) View.VISIBLE else View.GONE
            // The index decides which tile a bean fills; indexes 2 and above match no branch and
            // are skipped.
            itemBeans.forEachIndexed { index, itemBean ->
                when(index) {
                    0 -> {
                        // 根据数据对 UI 进行填充
                        when (itemBean.recommendType){
                                1 -> {
                                    titleFirstView.text = ""
                                    descFirstView.text = ""
                                    headerFirstView.setActualImageResource(com.zendemex.base.R.color.default_image)
                                    headerFirstView.visibility = View.GONE
                                }
                                else -> {
                                    val title = itemBean.title
                                    // The literal text "null" is treated the same as a missing
                                    // title, so a serialised null never reaches the screen.
                                    if (title.isNullOrEmpty() || title == "null"){
                                        titleFirstView.text = ""
                                    }else{
                                        titleFirstView.text = title
                                    }
                                    val introduce = itemBean.introduce
                                    if (introduce.isNullOrEmpty() || introduce == "null"){
                                        descFirstView.text = ""
                                    }else{
                                        descFirstView.text = introduce
                                    }
                                    // Inside the branch for types other than 1, types 2 and 3 show
                                    // an avatar; any other type clears it and hides it.
                                    when(itemBean.recommendType){
                                        2, 3 -> {
                                            // Visibility is restored here because an earlier bind
                                            // of this reused holder, with type 1 or another type,
                                            // may have set it to GONE.
                                            headerFirstView.visibility = View.VISIBLE
                                            val headerUrl = itemBean.headerUrl
                                            // A missing avatar URL, or one reading "null", falls
                                            // back to the default colour instead of keeping the
                                            // previous image.
                                            if (headerUrl.isNullOrEmpty() || headerUrl == "null"){
                                                headerFirstView.setActualImageResource(com.zendemex.base.R.color.default_image)
                                            }else{
                                                headerFirstView.setImageURI(FrescoUtils.createWebpUrl(headerUrl))
                                            }
                                        }
                                        else -> {
                                            headerFirstView.setActualImageResource(com.zendemex.base.R.color.default_image)
                                            headerFirstView.visibility = View.GONE
                                        }
                                    }
                                }
                        }
                        // The background is set for every type, including type 1.
                        FrescoUtils.setImage(bgFirstView, itemBean.covers, com.zendemex.base.R.color.default_image)
                        // The listener is replaced on each bind, so a tap reports the bean bound
                        // most recently.
                        flFirstView.setOnClickListener(ClickProxy(
                                FirstCardClickListener(itemBean, this, block)
                        ))
                    }
                    1 -> {
                        // Applies the first tile's rules to the second tile's views: type 1 clears
                        // the text and hides the avatar, types 2 and 3 show it, and other types
                        // hide it.
                        when (itemBean.recommendType) {
                            1 -> {
                                headerSecondView.setActualImageResource(com.zendemex.base.R.color.default_image)
                                headerSecondView.visibility = View.GONE
                                titleSecondView.text = ""
                                descSecondView.text = ""
                                }
                            else -> {
                                val title = itemBean.title
                                if (title.isNullOrEmpty() || title == "null"){
                                    titleSecondView.text = ""
                                }else{
                                    titleSecondView.text = title
                                }
                                val introduce = itemBean.introduce
                                if (introduce.isNullOrEmpty() || introduce == "null"){
                                    descSecondView.text = ""
                                }else{
                                    descSecondView.text = introduce
                                }
                                when(itemBean.recommendType){
                                    2, 3 -> {
                                        headerSecondView.visibility = View.VISIBLE
                                        val headerUrl = itemBean.headerUrl
                                        if (headerUrl.isNullOrEmpty() || headerUrl == "null"){
                                            headerSecondView.setActualImageResource(com.zendemex.base.R.color.default_image)
                                        }else{
                                            headerSecondView.setImageURI(FrescoUtils.createWebpUrl(headerUrl))
                                        }
                                    }
                                    else -> {
                                        headerSecondView.setActualImageResource(com.zendemex.base.R.color.default_image)
                                        headerSecondView.visibility = View.GONE
                                    }
                                }
                            }
                        }
                        FrescoUtils.setImage(bgSecondView, itemBean.covers, com.zendemex.base.R.color.default_image)
                        // Rebinds the same way as the first tile. When only one bean arrives this
                        // listener is not updated, but the tile is hidden.
                        flSecondView.setOnClickListener(ClickProxy(
                                SecondCardClickListener(itemBean, this, block)
                        ))
                    }
                }
            }

        }catch (e: Throwable){
            // Errors while filling views are only logged, so tiles filled before the error keep
            // their new content.
            LogUtil.e("robotEvent", "card134 解析失败")
        }
    }

    /**
     * Holds the bean captured at bind time and forwards it to the caller's block on click.
     */
    class FirstCardClickListener(private val bean: Card134Bean, private val holder: RobotChatRecommendTwoHolder, private val click: (Card134Bean) -> Unit) : View.OnClickListener{
        override fun onClick(view: View?) {
            click.invoke(bean)
        }

    }

    /**
     * Behaves like the first tile's listener, for the bean at index 1.
     */
    class SecondCardClickListener(private val bean: Card134Bean, private val holder: RobotChatRecommendTwoHolder, private val click: (Card134Bean) -> Unit) : View.OnClickListener{
        override fun onClick(view: View?) {
            click.invoke(bean)
        }

    }
}

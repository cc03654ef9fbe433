/*
 * Shows a card whose item payload holds a list of psychological test entries, but only the first
 * entry is drawn into the views looked up once in the constructor. bindData parses the payload
 * with Gson, hides the row when the list is null or empty, then fills image, title, subtitle,
 * tester count, status button and price. Row taps and status 1 or 3 taps go through click() to the
 * listener given by setOnTestItemClickListener. Status 2 opens the report scheme directly instead.
 * Any exception is logged and ends binding partway through.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.card.factory.ClickProxy
import app.card.factory.SchemeRouter
import app.card.factory.toStringPrice
import app.consult.prefs.AuthChecker
import app.consult.prefs.LogUtil
import app.consult.prefs.DecimalFormatUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.bean.CoversBean
import com.zendemex.doctor.bean.PsyTestItemBean
import com.zendemex.doctor.health_ui.R
import com.zendemex.doctor.listener.OnTestItemClickListener

class PsyTestListViewHolder(itemView: View, context: Context) : IRecycleViewHolder(itemView, context) {

    val context: Context = context
    /**
     * Each lookup uses !!, so a layout missing one of these ids throws while the holder is being
     * built.
     */
    val headImage: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_img)!!
    val titleView = itemView.findViewById<AppCompatTextView>(R.id.tv_title)!!
    val subtitleView = itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle)!!
    val ivProfession: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.iv_profession)!!
    val tvNumberView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_number)!!
    val priceView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_price)!!
    val discountPriceView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_discount_price)!!
    val tvStatus: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_test)!!
    /**
     * This stays null until setOnTestItemClickListener is called, and until then click() does
     * nothing.
     */
    private var listener: OnTestItemClickListener? = null

    override fun bindData(cardBean: CommonCardBean<Any?>, pos: Int) {
        try {
            // The anonymous TypeToken subclass keeps the generic List element type at runtime, so
            // Gson can build PsyTestItemBean elements and not generic maps.
            val type = object : TypeToken<List<PsyTestItemBean?>?>() {}.type
            var list =
                GsonUtils.instance.parseWithType(cardBean.item, type) as List<PsyTestItemBean>?
            if (list == null || list.isEmpty()) {
                // Hiding the row instead of leaving it visible stops a recycled view from showing
                // an earlier card's data when the new payload has no entries.
                itemView.visibility = View.GONE
                return
            } else {
                itemView.visibility = View.VISIBLE
            }

            // Later entries in the list are ignored, and every field and click below comes from
            // this first item.
            var bean = list[0]
            bean.covers?.let {
                if (it.isNotEmpty()) {
                    // Only the first cover is loaded, requested at a 50 by 50 size; empty or null
                    // covers leave the previous image in place.
                    val sourceStr = (it!![0] as CoversBean).image
                    headImage.controller =
                        FrescoUtils.instance.loadResizeImage(context, sourceStr, 50, 50)
                }
            }
            val title:String? = bean.title
            // The literal text "null" is treated like a missing title, so a serialized null never
            // shows up as a word on screen.
            if(!title.isNullOrEmpty() && title!="null") titleView.setText(title)
            val subtitle = bean.subTitle
            if(!subtitle.isNullOrEmpty() && subtitle!="null") {
                subtitleView.visibility = View.VISIBLE
                subtitleView.text = subtitle
            }
            // This is the exact opposite of the check above, so the subtitle ends up either
            // visible with text or gone, and never keeps stale visibility.
            if(subtitle.isNullOrEmpty() || subtitle=="null") {
                subtitleView.visibility = View.GONE
            }
            tvNumberView.text = bean.testNum.toString()+"人测试过"
            // Only major == 1 shows the icon, while null or any other value hides it.
            ivProfession.visibility = if(bean.major !=null&& bean.major==1) View.VISIBLE else View.GONE
            //1：继续测试,2：查看报告,3：去支付
            when(bean.status){
                1->{
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.text = "继续测试"
                    tvStatus.background = context.resources.getDrawable(R.drawable.shape_b582ff_ffffff_r400)
                    tvStatus.setTextColor( context.resources.getColor(R.color.color_b582ff) )
                    // Continue and pay taps both reach the listener, and click() passes the status
                    // so the receiver can tell them apart.
                    tvStatus.setOnClickListener {
                        click(bean)
                    }
                }
                2->{
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.text = "查看报告"
                    tvStatus.background = context.resources.getDrawable(R.drawable.shape_b582ff_r400)
                    tvStatus.setTextColor( context.resources.getColor(R.color.white) )
                    // Report taps skip the listener and open reportScheme through SchemeRouter
                    // with this holder's context.
                    tvStatus.setOnClickListener {
                        SchemeRouter.getInstance().open(
                            this.context,
                            bean.reportScheme
                        )
                    }
                }
                3->{
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.text = "去支付"
                    tvStatus.background = context.resources.getDrawable(R.drawable.shape_b582ff_ffffff_r400)
                    tvStatus.setTextColor( context.resources.getColor(R.color.color_b582ff) )
                    tvStatus.setOnClickListener {
                        click(bean)
                    }
                }else->{
                    tvStatus.visibility = View.GONE
                }
            }

            AuthChecker.setPriceFont(context, priceView)

            // A zero or negative price, or payType 0, counts as free no matter what the price is.
            if(bean.price<=0||bean.payType==0) priceView.text = "免费"
            else priceView.text = "¥" + bean.price.toStringPrice()

            // For discountStatus 1 with price 30 and discountPrice 20, the main text shows ¥ plus
            // the formatted 20, and the struck-through view shows ¥ plus the formatted 30.
            when(bean.discountStatus){
                1->{  //折扣
                    // A null discountPrice makes the safe call give null, so the text becomes
                    // "¥null".
                    priceView.text = "¥"+bean.discountPrice?.toStringPrice()
                    discountPriceView.text = "¥" + bean.price.toStringPrice()
                    discountPriceView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    discountPriceView.visibility = View.VISIBLE
                }
                2->{
                    priceView.text = "限免"
                    discountPriceView.text = "¥" + bean.price.toStringPrice()
                    discountPriceView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    discountPriceView.visibility = View.VISIBLE
                }else->{
                // This repeats the free-or-price rule for any other discountStatus and hides the
                // struck-through original price.
                priceView.text = if(bean.price<=0||bean.payType==0) "免费" else "¥" + bean.price.toStringPrice()
                discountPriceView.visibility = View.GONE
                }
            }

            itemView.setOnClickListener(ClickProxy(View.OnClickListener {
                click(bean)
            }))

        } catch (e: Exception) {
            LogUtil.e("somao--", "cardType 122 解析失败 $e")
        }
    }


    /**
     * scaleId goes through truncateZero before it is passed on, and status is sent as its decimal
     * string, for example 3 becomes "3".
     */
    private fun click(bean: PsyTestItemBean){
        if (listener != null) {
            listener!!.onResult(
                DecimalFormatUtil.truncateZero(bean.scaleId),
                bean.scheme,
                bean.status.toString(),
                bean.orderId
            )
        }
    }

    fun setOnTestItemClickListener(listener: OnTestItemClickListener) {
        this.listener = listener
    }
}

/*
 * Binds a card from layout_card_139_view that shows a left banner beside up to two right images.
 * onBindData parses the card's singleItem into Card139Bean, applies background and padding, and
 * hides the row when both sides are absent. The left CommonCardBean goes to setBanner, which
 * parses its item into Card101Bean entries and feeds them to an auto-playing Banner through the
 * nested BannerAdapter. Right entries 0 and 1 fill sd_top and sd_bottom, each using only the first
 * element of its own parsed list. Any exception during binding is logged, and views keep whatever
 * state they had reached.
 */
package com.zendemex.doctor.data.item.card

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.login.LoginRouter
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter
import com.dubmic.basic.log.Log
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.to.aboomy.pager2banner.Banner
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card101Bean
import com.zendemex.doctor.data.bean.Card139Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem

class Card139DataItem(
        val data: CommonCardBean<*>, val from: String
) : HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {


    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Parse errors and failed casts are caught below and logged rather than thrown.
        try {
            val bean = GsonUtils.parseBean(data.singleItem, Card139Bean::class.java)
            // 初始化背景颜色
            if (bgColor != 0) {
                holder.itemView.setBackgroundColor(getColor(bgColor))
            }
            // 初始化内边距
            holder.itemView.setPadding(getPxSize(10f), getPxSize(viewTopPadding.toFloat()), getPxSize(10f), getPxSize(viewBottomPadding.toFloat()))
            // An empty right list counts as absent. A non-null left with an empty item still shows
            // the row, but setBanner then hides the banner.
            if (bean.left == null && bean.right.isNullOrEmpty()) {
                holder.itemView.visibility = View.GONE
                return
            }
            // Visibility is set again because a recycled holder may still be GONE from an earlier
            // bind.
            holder.itemView.visibility = View.VISIBLE
            bean.left?.apply {
                setBanner(holder, holder.itemView.context, this)
            }
            bean.right?.forEachIndexed { index, o ->
                val node = o
                // The anonymous TypeToken subclass keeps the generic List<Card101Bean> type
                // available to Gson at runtime.
                val type = object : TypeToken<List<Card101Bean>>() {}.type
                val list = GsonUtils.parseWithType(node.item, type) as List<Card101Bean>?
                if (list.isNullOrEmpty()) {
                    // This skips only this entry, so its target view keeps the image and listener
                    // from any earlier bind.
                    return@forEachIndexed
                }
                // Only positions 0 and 1 have target views, so any later right entries are parsed
                // and then ignored.
                when (index) {
                    0 -> {
                        FrescoUtils.setImage(
                                holder.itemView.findViewById(R.id.sd_top),
                                list[0].cover,
                                R.drawable.iv_default_big
                        )
                        // The scheme is read when the click happens, and an empty scheme or the
                        // literal text "null" does nothing.
                        holder.itemView.findViewById<SimpleDraweeView>(R.id.sd_top).setOnClickListener(ClickProxy(View.OnClickListener {
                            val scheme = list[0].scheme
                            if (!scheme.isNullOrEmpty() && scheme != "null") {
                                // Right-side images open through LoginRouter.openUrl, while banner
                                // pages use SchemeRouter.
                                LoginRouter.openUrl(holder.itemView.context, scheme)
                            }
                        }))
                    }
                    1 -> {
                        // Index 1 does the same as index 0 on sd_bottom, again using only element
                        // 0 of its own list.
                        FrescoUtils.setImage(
                                holder.itemView.findViewById(R.id.sd_bottom),
                                list[0].cover,
                                R.drawable.iv_default_big
                        )
                        holder.itemView.findViewById<SimpleDraweeView>(R.id.sd_bottom).setOnClickListener(ClickProxy(View.OnClickListener {
                            val scheme = list[0].scheme
                            if (!scheme.isNullOrEmpty() && scheme != "null") {
                                LoginRouter.openUrl(holder.itemView.context, scheme)
                            }
                        }))
                    }
                }
            }
        } catch (e: Throwable) {
            // Logs under the tag mylog with the exception text and does not rethrow.
            Log.d("mylog", "card 139 数据解析失败 $e")
        }
    }

    /**
     * Parses bannerData.item as a Card101Bean list. A null or empty result hides the banner;
     * otherwise the banner is shown and configured.
     */
    private fun setBanner(holder: RecyclerView.ViewHolder, context: Context, bannerData: CommonCardBean<*>) {
        val type = object : TypeToken<List<Card101Bean>>() {}.type

        val list = GsonUtils.parseWithType(bannerData.item, type) as List<Card101Bean>?

        if (list.isNullOrEmpty()) {
            holder.itemView.findViewById<Banner>(R.id.banner).visibility = View.GONE
            return
        }
        holder.itemView.findViewById<Banner>(R.id.banner).visibility = View.VISIBLE

        val banner = holder.itemView.findViewById<Banner>(R.id.banner)

        // Each bind creates a new adapter, labelled with from plus a top-banner suffix.
        val adapter = BannerAdapter(context, "${from}顶部banner")

        banner.setOrientation(RecyclerView.HORIZONTAL)
        banner.setAutoPlay(true)
        // Pages turn every 30000 ms (30 s), and each scroll animates over 800 ms.
        banner.setAutoTurningTime(30000)
        banner.setPagerScrollDuration(800)
        banner.setAdapter(adapter)
        adapter.data = list
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_card_139_view
    }

    /**
     * Binds each Card101Bean to one banner page inflated from item_139_banner_view.
     */
    class BannerAdapter(
            val context: Context,
            val location: String
    ) : BaseRecycleAdapter<Card101Bean>(context, true) {
        override fun convert(holder: BaseRecycleViewHolder, bean: Card101Bean, postion: Int) {

            val view = holder.getView(R.id.sd_893) as SimpleDraweeView
            // An empty cover clears both the image and the click listener, so a recycled page
            // cannot show or open an earlier bean.
            if (bean.cover.isNullOrEmpty()) {
                view.setImageURI(null as String?)
                holder.itemView.setOnClickListener(null)
                return
            }
            FrescoUtils.setImage(
                    view,
                    bean.cover,
                    R.drawable.iv_default_big
            )
            holder.itemView.setOnClickListener {
                // When setSelfItemAction turned this on, the stored callback replaces scheme
                // routing. A null callback then makes the click do nothing.
                if (outDealAction) {
                    selfAction?.invoke()
                } else {
                    val scheme = bean.scheme
                    if (!scheme.isNullOrEmpty() && scheme != "null") {
                        SchemeRouter.getInstance().open(context, scheme)
                    }
                }
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.item_139_banner_view
        }

        /**
         * With these defaults, clicks use scheme routing until setSelfItemAction is called.
         */
        private var outDealAction: Boolean = false
        private var selfAction: (() -> Unit)? = null
        fun setSelfItemAction(deal: Boolean, action: () -> Unit) {
            outDealAction = deal
            selfAction = action
        }
    }
}

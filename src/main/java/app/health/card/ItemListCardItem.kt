/*
 * Builds the card's view in code. getItemView makes an empty vertical LinearLayout padded by
 * getPxSize(12f). Each bind clears that layout and refills it with an optional bold title and one
 * row per entry, parsed with Gson from the card's item payload. A payload that fails to parse
 * shows only the title. The handler from setOnItemClick is read when a row is tapped, not when it
 * is bound, so setting it after binding still takes effect.
 */
package app.health.card

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.login.LoginRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.bean.CommonCardItemBean
import com.zendemex.doctor.health_ui.item.HealthDataItem

/**
 * A card of entries (cover, title, count) under the card's title. A tap on an entry goes to setOnItemClick when
 * set, else opens the entry's scheme.
 */
open class ItemListCardItem(val data: CommonCardBean<*>, val from: String) :
    HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {

    /**
     * Null until setOnItemClick is called. It receives the tapped entry's index within the parsed
     * list.
     */
    private var itemClick: ((Int) -> Unit)? = null

    fun setOnItemClick(click: (Int) -> Unit) {
        itemClick = click
    }

    override fun getItemView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        val pad = getPxSize(12f)
        setPadding(pad, pad, pad, pad)
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val root = holder.itemView as LinearLayout
        val context = root.context
        // A reused holder still holds the rows of the card it showed before. Without this clear,
        // old and new rows would pile up.
        root.removeAllViews()
        // The literal text "null" counts as empty here, so a title stored as that text is not
        // shown.
        if (!data.title.isNullOrEmpty() && data.title != "null") {
            root.addView(TextView(context).apply {
                text = data.title
                textSize = 16f
                typeface = Typeface.DEFAULT_BOLD
            })
        }
        val type = object : TypeToken<List<CommonCardItemBean>>() {}.type
        val items: List<CommonCardItemBean>? = try {
            GsonUtils.parseWithType(data.item, type)
        } catch (e: Exception) {
            null
        }
        // Null items add no rows, and an empty list likewise leaves only the title.
        items?.forEachIndexed { index, bean ->
            val row = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, getPxSize(8f), 0, 0)
            }
            val size = getPxSize(56f)
            row.addView(SimpleDraweeView(context).also {
                FrescoUtils.setImage(it, bean.cover, com.zendemex.base.R.color.default_image)
            }, LinearLayout.LayoutParams(size, size))
            val texts = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(getPxSize(10f), 0, 0, 0)
            }
            texts.addView(TextView(context).apply { text = bean.title.orEmpty(); textSize = 14f })
            if (!bean.count.isNullOrEmpty() && bean.count != "null") {
                texts.addView(TextView(context).apply { text = bean.count; textSize = 12f })
            }
            // Zero width with weight 1 lets the text column take whatever space is left beside the
            // fixed 56 cover.
            row.addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.setOnClickListener {
                // When itemClick is set, invoke returns Unit rather than null, so the scheme is
                // not opened. Only with no handler does the elvis branch open bean.scheme.
                itemClick?.invoke(index) ?: LoginRouter.openUrl(context, bean.scheme)
            }
            root.addView(row)
        }
    }
}

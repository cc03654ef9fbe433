/*
 * A titled flow of radio-style tags that lets the user choose at most one value for a filter of
 * one of three kinds. setContent stores the previous choice for the given kind and installs a
 * ContentTagAdapter over the items. The adapter checks the button whose value equals that stored
 * choice. Checking a tag toggles its value in a backing list, redraws every tag and passes the
 * list, joined with commas, to the caller's callback. reSet clears all lists and choices and
 * redraws, while setContent and setTitle return the view so calls can be chained.
 */
package com.zendemex.ws.ui.me.visitor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.KeyValueTextBean

/**
 * T is only read as KeyValueTextBean in getView, so items of any other type fail with a
 * ClassCastException for the three known kinds.
 */
class RecordFilterFlowItemView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the items of the last setContent call; the adapter is given this same list, which is
     * cleared and refilled rather than replaced.
     */
    val mData: ArrayList<T> = ArrayList()
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    init {
        // Inflating with this view as root attaches the layout holding tv_title and flow_content,
        // which the other methods find by id.
        mInflater.inflate(R.layout.item_filter_flow_view_doctor, this)
    }

    /**
     * 单选状态
     * mServiceTypeArray、mStatusArray、mTimeCallArray用于单选按钮的选中项同步
     * mSelectServiceTypeValue、mSelectStatusValue、mSelectTimeValue 记录各类型当前的选中值
     */
    private var mServiceTypeArray = mutableListOf<String>()
    private var mStatusArray = mutableListOf<String>()
    private var mTimeCallArray = mutableListOf<String>()

    private var mSelectServiceTypeValue: String? = null
    private var mSelectStatusValue: String? = null
    private var mSelectTimeValue: String? = null

    /**
     * Only the choice field matching type is set, and this happens before the adapter is built, so
     * the first bind already checks the tag whose value equals lastSelect. A null lastSelect
     * leaves every tag unchecked. Each call replaces the adapter and with it the callback.
     */
    fun setContent(
        content: List<T>, lastSelect: String?, @InputType type: Int,
        action: (data: String?) -> Unit
    ): RecordFilterFlowItemView<T> {
        mData.clear()
        mData.addAll(content)
        when (type) {
            InputType.TIME_CALL -> {
                mSelectTimeValue = lastSelect
            }
            InputType.STATUS -> {
                mSelectStatusValue = lastSelect
            }
            InputType.SERVICE_TYPE -> {
                mSelectServiceTypeValue = lastSelect
            }
        }
        findViewById<TagFlowLayout>(R.id.flow_content)
            .adapter = ContentTagAdapter(type, action, mData)
        return this
    }

    /**
     * Empties all three lists and sets the three choices to an empty string, then redraws so each
     * button is checked again against those cleared choices.
     */
    fun reSet() {

        mServiceTypeArray.clear()
        mStatusArray.clear()
        mTimeCallArray.clear()

        mSelectTimeValue = ""
        mSelectStatusValue = ""
        mSelectServiceTypeValue = ""

        // The ?. calls skip the redraw when flow_content is absent or no adapter has been set yet.
        findViewById<TagFlowLayout>(R.id.flow_content)?.run {
            adapter?.notifyDataChanged()
        }
    }

    /**
     * 用分隔符将列表里所有元素连接起来（类似于字符串的`join`函数）。
     */
    private fun rebuildListToString(data: List<String>): String = StringBuilder().apply {
        data.forEachIndexed { index, string ->
            append(string)
            if (index != data.size - 1) {
                append(",")
            }
        }
    }.toString()

    /**
     * Keeps the layout's existing title when the argument is null, empty, or the four-letter text
     * "null".
     */
    fun setTitle(title: String?): RecordFilterFlowItemView<T> {
        if (!title.isNullOrEmpty() && title != "null") {
            findViewById<AppCompatTextView>(R.id.tv_title).text = title
        }
        return this
    }

    /**
     * Binds each item to a new radio button. type picks which choice field and backing list the
     * button reads and updates, and action receives the joined list after every selection.
     */
    inner class ContentTagAdapter(
        private val type: Int,
        private val action: (data: String?) -> Unit, data: List<T>
    ) : TagAdapter<T>(data) {

        override fun getView(parent: FlowLayout?, position: Int, t: T): View {
            // A new view is made on every call, so no checked state or listener carries over from
            // an earlier bind.
            val contentView = mInflater.inflate(R.layout.item_visitor_tag, null, false)
            val container = contentView.findViewById<AppCompatRadioButton>(R.id.rb_text)

            when (type) {
                InputType.TIME_CALL -> {
                    val bean = t as KeyValueTextBean
                    container.text = bean.text
                    // Items with a null value show their text but are never checked, and tapping
                    // them changes no selection.
                    bean.value?.run {
                        // Re-seeds the backing list with the current choice so the toggle below
                        // can tell that this value is already selected.
                        if (this == mSelectTimeValue) {
                            mStatusArray.clear()
                            mStatusArray.add(this)
                        }
                        container.isChecked = this == mSelectTimeValue
                    }
                    // The listener acts only when the button becomes checked; unchecking does
                    // nothing here, and the redraw below resets the other buttons.
                    container.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            bean.value?.run {
                                // This local shadows the field and starts as null. If the value is
                                // already listed, the field ends up null and the list loses the
                                // value. Otherwise a value such as "4" becomes both the field and
                                // the only list entry.
                                var mSelectTimeValue: String? = null
                                if (mStatusArray.contains(this)) {
                                    mStatusArray.remove(this)
                                } else {
                                    mSelectTimeValue = this
                                    mStatusArray.clear()
                                    mStatusArray.add(this)
                                }
                                this@RecordFilterFlowItemView.mSelectTimeValue = mSelectTimeValue
                            }

                            // The redraw rebuilds every tag from the updated field, which unchecks
                            // the tag chosen before. The callback then gets the one chosen value,
                            // or no characters when the choice was cleared.
                            notifyDataChanged()
                            action.invoke(rebuildListToString(mStatusArray))
                        }
                    }
                }
                // Same steps as the branch above, applied to the status choice field.
                InputType.STATUS -> {
                    val bean = t as KeyValueTextBean
                    container.text = bean.text
                    bean.value?.run {
                        if (this == mSelectStatusValue) {
                            mTimeCallArray.clear()
                            mTimeCallArray.add(this)
                        }
                        container.isChecked = this == mSelectStatusValue
                    }
                    container.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            bean.value?.run {
                                var mSelectStatusValue: String? = null
                                if (mTimeCallArray.contains(this)) {
                                    mTimeCallArray.remove(this)
                                } else {
                                    mSelectStatusValue = this
                                    mTimeCallArray.clear()
                                    mTimeCallArray.add(this)
                                }
                                this@RecordFilterFlowItemView.mSelectStatusValue = mSelectStatusValue
                            }

                            notifyDataChanged()
                            action.invoke(rebuildListToString(mTimeCallArray))
                        }
                    }
                }
                // Same steps again, using the service type choice and mServiceTypeArray.
                InputType.SERVICE_TYPE -> {
                    val bean = t as KeyValueTextBean
                    container.text = bean.text
                    bean.value?.run {
                        if (this == mSelectServiceTypeValue) {
                            mServiceTypeArray.clear()
                            mServiceTypeArray.add(this)
                        }
                        container.isChecked = this == mSelectServiceTypeValue
                    }
                    container.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            bean.value?.run {
                                var mSelectServiceTypeValue: String? = null
                                if (mServiceTypeArray.contains(this)) {
                                    mServiceTypeArray.remove(this)
                                } else {
                                    mSelectServiceTypeValue = this
                                    mServiceTypeArray.clear()
                                    mServiceTypeArray.add(this)
                                }
                                this@RecordFilterFlowItemView.mSelectServiceTypeValue =
                                    mSelectServiceTypeValue
                            }

                            notifyDataChanged()
                            action.invoke(rebuildListToString(mServiceTypeArray))
                        }
                    }
                }
            }
            // For a type outside InputType no branch runs, so the view is returned with no text
            // and no listener.
            return contentView
        }
    }

    /**
     * Lint checks that any argument passed to a parameter marked with this annotation is one of
     * the three constants below.
     */
    @IntDef(InputType.SERVICE_TYPE, InputType.STATUS, InputType.TIME_CALL)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class InputType {
        companion object {
            const val SERVICE_TYPE = 0
            const val STATUS = 1
            const val TIME_CALL = 2
        }
    }

    private fun lightText(view: TextView, light: Boolean) {

    }
}

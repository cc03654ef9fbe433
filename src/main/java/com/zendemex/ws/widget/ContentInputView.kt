/*
 * Shows a row made of a title, a content area and an underline, where the content area is either a
 * read-only text view or an edit field. The constructor inflates the layout, then initAttributes
 * copies the XML attributes into the public fields and applies them to the child views once, so
 * changing those fields later does not restyle anything. Each later setter works directly on one
 * child view. isInput decides which content view is visible and which one getContent reads. The
 * string setters and checkContent treat empty strings and the literal "null" as absent.
 */
package com.zendemex.ws.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.zendemex.base.R as BaseR
import com.zendemex.doctor.R

/**
 * 带标题的文本或输入框，具体使用查看 R.styleable.ContentInputView 属性
 */
class ContentInputView : FrameLayout {

    // 是否为输入
    var isInput: Boolean = false

    // 标题属性
    var titleColor: Int = ResourceUtil.getColor(BaseR.color.color_333333)
    var titleContent: String? = null
    var titleSize: Float = 14f
    var titleGravity: Int = 1
    /**
     * Pixels, assigned straight to the title's layout width with no conversion.
     */
    var titleWidth = 40

    // 线条属性
    var lineHeight: Float = 0.5f
    var lineColor: Int = ResourceUtil.getColor(BaseR.color.color_EEEEEE)
    var lineHide = false

    // 输入框属性
    var hintText: String? = null
    /**
     * 0 means unset, and the hint then takes etTextColor; because of this, a fully transparent
     * hint colour also falls back.
     */
    var hintTextColor = 0
    var etTextColor: Int = ResourceUtil.getColor(BaseR.color.color_333333)
    var etTextSize: Float = 14f
    /**
     * First fallback message for checkContent when no hint is passed in.
     */
    var errorHint: String? = null

    // 文本属性
    var contentColor: Int = ResourceUtil.getColor(BaseR.color.color_333333)
    var contentSize: Float = 14f
    var contentContent: String? = null
    /**
     * 1 maps to START, 2 to CENTER, and any other value to END; titleGravity uses the same
     * mapping.
     */
    var contentGravity: Int = 1
    var contentMaxLine: Int = 1
    /**
     * 0 or less installs no length filter.
     */
    var contentMaxLength: Int = 0

    /**
     * The layout is inflated before initAttributes because that method finds the child views by
     * id; without attrs, the field defaults are still applied to the views.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_content_input, this)
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        if (null != attrs) {
            // Attributes are read by numeric index, so each index must match its position in the
            // ContentInputView styleable; a mismatch silently gives a field another attribute's
            // value or its default.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContentInputView)
            isInput = typedArray.getBoolean(11, false)
            // ******************************* 标题 *******************************
            titleColor = typedArray.getColor(15, ResourceUtil.getColor(BaseR.color.color_333333))
            // Sizes are read as plain integers and later assigned through textSize, which treats
            // them as sp.
            titleSize = typedArray.getInteger(18, 14).toFloat()
            titleContent = typedArray.getString(16)
            // The default of 40 here is in raw pixels.
            titleWidth = typedArray.getDimensionPixelSize(19, 40)
            titleGravity = typedArray.getInt(17, 1)

            // ******************************* 线条 *******************************
            lineHeight = typedArray.getFloat(13, 0.5f)
            lineColor = typedArray.getColor(12, ResourceUtil.getColor(BaseR.color.color_EEEEEE))
            lineHide = typedArray.getBoolean(14, false)

            // ******************************* 输入框 *******************************
            hintText = typedArray.getString(8)
            hintTextColor = typedArray.getColor(5, 0)
            // With attrs present, the fallback edit text colour is color_999999 rather than the
            // field's initial color_333333.
            etTextColor = typedArray.getColor(6, ResourceUtil.getColor(BaseR.color.color_999999))
            etTextSize = typedArray.getInteger(10, 14).toFloat()
            errorHint = typedArray.getString(7)


            // ******************************* 文本 *******************************
            contentContent = typedArray.getString(1)
            contentColor = typedArray.getColor(0, ResourceUtil.getColor(BaseR.color.color_333333))
            contentGravity = typedArray.getInt(2, 1)
            contentSize = typedArray.getInteger(4, 14).toFloat()
            contentMaxLine = typedArray.getInteger(3, 1)
            contentMaxLength = typedArray.getInteger(9, 0)

            // The TypedArray must be recycled after the last read and must not be used afterwards.
            typedArray.recycle()
        }
        if (isInput) {
            findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.GONE
            findViewById<AppCompatEditText>(R.id.et_content).visibility = View.VISIBLE
            if (!hintText.isNullOrEmpty() && hintText != "null") {
                findViewById<AppCompatEditText>(R.id.et_content).hint = hintText
            }
            findViewById<AppCompatEditText>(R.id.et_content).setTextColor(etTextColor)
            // For example, with hintTextColor 0 and etTextColor grey, both the hint and the typed
            // text show in that grey.
            if (hintTextColor == 0) {
                findViewById<AppCompatEditText>(R.id.et_content).setHintTextColor(etTextColor)
            } else {
                findViewById<AppCompatEditText>(R.id.et_content).setHintTextColor(hintTextColor)
            }
            findViewById<AppCompatEditText>(R.id.et_content).textSize = etTextSize
            findViewById<AppCompatEditText>(R.id.et_content).maxLines = contentMaxLine
            // This is set after maxLines, so contentMaxLine does not control the edit field on its
            // own.
            findViewById<AppCompatEditText>(R.id.et_content).isSingleLine = true
            // Goes through the public setter, so the default contentMaxLength of 0 leaves the
            // filters untouched.
            setMaxLength(contentMaxLength)
        } else {
            findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.et_content).visibility = View.GONE
            if (!contentContent.isNullOrEmpty() && contentContent != "null") {
                findViewById<AppCompatTextView>(R.id.tv_content).text = contentContent
            }
            findViewById<AppCompatTextView>(R.id.tv_content).textSize = contentSize
            findViewById<AppCompatTextView>(R.id.tv_content).setTextColor(contentColor)
            findViewById<AppCompatTextView>(R.id.tv_content).maxLines = contentMaxLine
        }
        // Both content views get the same gravity whichever one is visible, so a later setIsInput
        // needs no gravity update.
        findViewById<AppCompatEditText>(R.id.et_content).gravity = when (contentGravity) {
            1 -> Gravity.START
            2 -> Gravity.CENTER
            else -> Gravity.END
        }
        findViewById<AppCompatTextView>(R.id.tv_content).gravity = when (contentGravity) {
            1 -> Gravity.START
            2 -> Gravity.CENTER
            else -> Gravity.END
        }
        // INVISIBLE keeps the line's space, so the row height does not change when it is hidden.
        if (lineHide) {
            findViewById<View>(R.id.v_line).visibility = View.INVISIBLE
        } else {
            findViewById<View>(R.id.v_line).visibility = View.VISIBLE
            findViewById<View>(R.id.v_line).layoutParams.height = DisplayUtil.dpToPx(lineHeight)
            findViewById<View>(R.id.v_line).background = null
            findViewById<View>(R.id.v_line).setBackgroundColor(lineColor)
        }
        // Unlike setTitle, this assigns titleContent without the "null" check, so a null title
        // leaves the view empty.
        findViewById<AppCompatTextView>(R.id.tv_title).text = titleContent
        findViewById<AppCompatTextView>(R.id.tv_title).setTextColor(titleColor)
        findViewById<AppCompatTextView>(R.id.tv_title).textSize = titleSize
        findViewById<AppCompatTextView>(R.id.tv_title).gravity = when (titleGravity) {
            1 -> Gravity.START
            2 -> Gravity.CENTER
            else -> Gravity.END
        }
        findViewById<AppCompatTextView>(R.id.tv_title).layoutParams.width = titleWidth
    }

    fun getContent(): String? {
        // In text mode this returns the TextView's text, which may still hold the XML content if
        // setContent was only ever called with an absent value.
        return if (isInput) {
            findViewById<AppCompatEditText>(R.id.et_content).text?.toString()
        } else {
            findViewById<AppCompatTextView>(R.id.tv_content).text.toString()
        }
    }

    fun setContent(content: String?) {
        // The field is always updated, but for an absent value the TextView keeps its previous
        // text; the edit field is never touched here.
        contentContent = content
        if (!contentContent.isNullOrEmpty() && contentContent != "null") {
            findViewById<AppCompatTextView>(R.id.tv_content).text = contentContent
        }
    }

    /**
     * Colours both content views, so the colour carries over when isInput is switched later.
     */
    fun setContentTextColor(color: Int) {
        findViewById<AppCompatEditText>(R.id.et_content)?.let {
            it.setTextColor(color)
        }
        findViewById<AppCompatTextView>(R.id.tv_content)?.let {
            it.setTextColor(color)
        }
    }

    // 设置输入文本
    fun setInputContent(content: String?) {
        if (!content.isNullOrEmpty() && content != "null") {
            findViewById<AppCompatEditText>(R.id.et_content).setText(content)
        }
    }

    // 设置输入类型
    fun setInputType(type: Int) {
        // Uses Android's InputType flags.
        findViewById<AppCompatEditText>(R.id.et_content).inputType = type
    }

    // 设置是否为输入
    fun setIsInput(input: Boolean) {
        // Only visibility is swapped; hint, size and colour are whatever initAttributes set at
        // construction.
        isInput = input
        if (isInput) {
            findViewById<AppCompatEditText>(R.id.et_content).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_content).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.et_content).visibility = View.GONE
        }
    }

    // 设置输入字数
    fun setMaxLength(max: Int) {
        this.contentMaxLength = max
        // Replaces any existing filters with a single LengthFilter, for example max 20 stops
        // typing at 20 characters; max 0 leaves the earlier filters in place.
        if (contentMaxLength > 0) {
            findViewById<AppCompatEditText>(R.id.et_content).filters = arrayOf(InputFilter.LengthFilter(contentMaxLength))
        }
    }

    // 设置标题
    fun setTitle(title: String?) {
        // As with setContent, an absent title is stored in the field but the view keeps its old
        // text.
        this.titleContent = title
        if (!titleContent.isNullOrEmpty() && titleContent != "null") {
            findViewById<AppCompatTextView>(R.id.tv_title).text = titleContent
        }
    }

    // 设置标题文字颜色
    fun setTitleTextColor(color: Int) {
        findViewById<AppCompatTextView>(R.id.tv_title)?.let {
            it.setTextColor(color)
        }
    }

    // 校验内容
    fun checkContent(hint: String? = null): Boolean {
        // Always checks the edit field, even in text mode where it is hidden, and blank text such
        // as "   " also fails.
        if (findViewById<EditText>(R.id.et_content).text.isNullOrEmpty() || findViewById<EditText>(
                R.id.et_content
            ).text.isNullOrBlank()
        ) {
            // Toast priority: the hint argument, then errorHint, then hintText, and at most one
            // toast is shown; if all three are absent it returns false without a toast.
            if (!hint.isNullOrEmpty() && hint != "null") {
                ToastUtils.show(context.applicationContext, hint)
            }
            if (hint.isNullOrEmpty() || hint == "null") {
                if (!errorHint.isNullOrEmpty() && errorHint != "null") {
                    ToastUtils.show(context.applicationContext, errorHint)
                }
                if (errorHint.isNullOrEmpty() || errorHint == "null") {
                    if (!hintText.isNullOrEmpty() && hintText != "null") {
                        ToastUtils.show(context.applicationContext, hintText)
                    }

                }
            }
            return false
        } else {
            return true
        }
    }

    /**
     * Listeners accumulate on the edit field; none are removed here.
     */
    fun addTextWatcher(watcher: TextWatcher) {
        findViewById<AppCompatEditText>(R.id.et_content).addTextChangedListener(watcher)
    }

    /**
     * Affects only the edit field; the read-only text view is unchanged.
     */
    fun enableInput(enable: Boolean) {
        findViewById<AppCompatEditText>(R.id.et_content).isEnabled = enable
    }

    fun addInputRightDrawable(drawable: Drawable?) {
        // Places the drawable on the end side, which is the right side in left-to-right layouts,
        // with 7dp padding; passing null clears it, but the padding stays set.
        findViewById<AppCompatEditText>(R.id.et_content).compoundDrawablePadding = DisplayUtil.dpToPx(7f)
        findViewById<AppCompatEditText>(R.id.et_content).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }
}

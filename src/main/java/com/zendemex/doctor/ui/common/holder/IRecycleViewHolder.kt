/*
 * Gives card view holders helpers that turn a ButtonBean or a scheme string into clickable views.
 * createButtonAndAdd fills a container that the caller passes in. A usable cover URL wins and
 * yields an image. Otherwise a usable title yields either an image-only "更多" layout or a text
 * layout with " >" appended. Each path clears the container first, so the new view replaces what
 * an earlier bind left. Taps with a usable scheme open it through SchemeRouter.
 */
package com.zendemex.doctor.ui.common.holder

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.card.factory.SchemeRouter
import app.login.LoginRouter
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R

open class IRecycleViewHolder(itemView: View, context: Context) :
        BaseRecycleViewHolder(itemView, context) {

    /**
     * Does nothing for a null bean. If both cover and title are empty or the text "null", the
     * container is also left as it was, because removeAllViews only runs inside a branch that adds
     * a view.
     */
    @SuppressLint("SetTextI18n")
    protected fun createButtonAndAdd(buttonBean: CommonCardBean.ButtonBean?,
                                     parent: ViewGroup, needLogin: Boolean = false) {
        if (buttonBean == null) {
            return
        }
        val cover = buttonBean.cover
        if (!cover.isNullOrEmpty() && cover != "null") {
            parent.removeAllViews()
            with(mContext) {
                val imageView = SimpleDraweeView(this)
                // A failed cover load shows icon_music_more in place of the image.
                val hierarchy = GenericDraweeHierarchyBuilder(mContext.resources)
                        .setFailureImage(R.drawable.icon_music_more).build()
                imageView.hierarchy = hierarchy
                imageView.setImageURI(cover)
                imageView.setOnClickListener {
                    val scheme = buttonBean.scheme
                    if (!scheme.isNullOrEmpty() && scheme != "null") {
                        // With needLogin set, a tap never opens the scheme. It only starts the
                        // login flow, and only when a scheme is present.
                        if (needLogin) {
                            LoginRouter.dispatchLogin(mContext)
                            return@setOnClickListener
                        }
                        SchemeRouter.getInstance().open(mContext, scheme)
                    }
                }
                parent.addView(imageView)
            }
        }
        // This is the exact complement of the cover check above, so the image path and the text
        // path never both run.
        if (cover.isNullOrEmpty() || cover == "null") {
            val title = buttonBean.title
            if (!title.isNullOrEmpty() && title != "null") {
                parent.removeAllViews()
                with(mContext) {
                    //更多按钮 点开就一张图 不需要拼接文字
                    if (title == "更多") {
                        // Only this exact title picks the image layout. Its listener sits on the
                        // inner tv view, whereas the text layout below listens on its whole root.
                        val inflate = LayoutInflater.from(this).inflate(R.layout.item_real_button, null)
                        inflate.findViewById<AppCompatImageView>(R.id.tv).setOnClickListener {
                            val scheme = buttonBean.scheme
                            if (!scheme.isNullOrEmpty() && scheme != "null") {
                                if (needLogin) {
                                    LoginRouter.dispatchLogin(mContext)
                                    return@setOnClickListener
                                }
                                SchemeRouter.getInstance().open(mContext, scheme)
                            }
                        }
                        parent.addView(inflate)

                    } else {
                        val rootView = LayoutInflater.from(this).inflate(R.layout.item_view_button, null)
                        val tvView = rootView.findViewById<AppCompatTextView>(R.id.tv)
                        // For example, a title "Hot" is shown as "Hot >".
                        tvView.text = "$title >"
                        rootView.setOnClickListener {
                            val scheme = buttonBean.scheme
                            if (!scheme.isNullOrEmpty() && scheme != "null") {
                                if (needLogin) {
                                    LoginRouter.dispatchLogin(mContext)
                                    return@setOnClickListener
                                }
                                SchemeRouter.getInstance().open(mContext, scheme)
                            }
                        }
                        parent.addView(rootView)
                    }
                }
            }
        }
    }

    /**
     * Builds a centered 14sp text view in color_black_40, which the caller must add to a parent. A
     * tap opens scheme unless it is null, empty or the text "null". Unlike createButtonAndAdd,
     * there is no login check.
     */
    fun createTextView(scheme: String?, content: String): AppCompatTextView {
        with(mContext) {
            val textview = AppCompatTextView(this)
            textview.text = content
            textview.textSize = 14f
            textview.setTextColor(
                    ResourcesCompat.getColor(
                            mContext.resources,
                            R.color.color_black_40,
                            null
                    )
            )
            textview.gravity = Gravity.CENTER
            textview.setOnClickListener {
                if (!scheme.isNullOrEmpty() && scheme != "null") {
                    SchemeRouter.getInstance().open(mContext, scheme)
                }
            }
            return textview
        }
    }
}

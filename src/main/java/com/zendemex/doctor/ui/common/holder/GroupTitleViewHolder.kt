/*
 * Binds a group header row. The title is written only when it is non-empty and not the text
 * "null". The card's button data is then passed to createButtonAndAdd with the row's container
 * layout.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.zendemex.base.bean.CommonCardBean
import net.lucode.hackware.magicindicator.R

class GroupTitleViewHolder(itemView: View,context: Context) : IRecycleViewHolder(itemView,context) {
  private val titleView=itemView.findViewById<AppCompatTextView>(R.id.tv_title)!!
  private val containerView=itemView.findViewById<LinearLayout>(com.zendemex.base.R.id.ll_container)!!
  override fun bindData(cardBean: CommonCardBean<Any>,pos:Int){
    val title = cardBean.title
    if (!title.isNullOrEmpty() && title != "null") {
      titleView.setText(title)
    }

   createButtonAndAdd(cardBean.button,containerView)
  }
}

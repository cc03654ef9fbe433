/*
 * Shows another user's evaluation in a list row: avatar, nickname, star score, text and date.
 * bindData parses the card's item into a list of OtherEvaluationBean and hides the row when the
 * list is null or empty. The name, text, date and rating are cleared first, then filled from the
 * first entry, so a reused row does not show the previous card's values. Any exception is logged,
 * and the row's click listener does nothing.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.card.factory.TimeUtil
import app.consult.prefs.LogUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.bean.OtherEvaluationBean
import com.zendemex.doctor.widget.MyRatingBar
import net.lucode.hackware.magicindicator.R

class EvaluationOtherViewHolder(itemView: View, val context: Context) : BaseRecycleViewHolder(itemView,context) {
 private val headerView=itemView.findViewById<SimpleDraweeView>(R.id.img_header)!!
  private val nameView=itemView.findViewById<AppCompatTextView>(R.id.tv_name)!!
  private val contentView=itemView.findViewById<AppCompatTextView>(com.zendemex.base.R.id.tv_content)!!
  private val dateView=itemView.findViewById<AppCompatTextView>(R.id.tv_date)!!
  private val starView=itemView.findViewById<MyRatingBar>(com.zendemex.doctor.R.id.rating_bar)!!

  /**
   * 绑定数据
   */
  override fun  bindData(
    cardBean: CommonCardBean<Any>,
    pos:Int
  ) {
    try {
      val listType = object : TypeToken<List<OtherEvaluationBean?>?>() {}.type
      val beans: List<OtherEvaluationBean>? = GsonUtils.instance.parseWithType(cardBean.item, listType)
      if (beans == null || beans.isEmpty()) {
        itemView.visibility = View.GONE
        return
      }
      itemView.visibility = View.VISIBLE
      // This clearing runs before the fields are filled, so each field stays blank when the new
      // entry has no usable value.
      nameView.setText("")
      contentView.setText("")
      dateView.setText("")
      starView.setRating(0f)

      beans[0].user?.let {
        val avatar = it.avatar
        if (!avatar.isNullOrEmpty() && avatar != "null") {
          // The `!!` throws if createWebpUrl returns null. The catch below then logs the error,
          // and the remaining fields stay cleared.
          val url: String =FrescoUtils.instance.createWebpUrl(avatar)!!
          headerView.setController(FrescoUtils.instance.loadResizeImage(context, url, 34 , 34 ,false))
        }
        val nickName = it.nickName
        if (!nickName.isNullOrEmpty() && nickName != "null") {
          nameView.setText(nickName)
        }
      }
      // Zero or negative scores show as an empty bar. A null score also shows as an empty bar.
      beans[0].score?.toFloat()?.let {
        if (it<=0){
          starView.setRating(0f)
        }else{
          starView.setRating(it)
        }

      }
      val content = beans[0].content
      if (!content.isNullOrEmpty() && content != "null") {
        contentView.setText(content)
      }
      beans[0].createTime?.let {
        // createTime is converted to a Long and formatted with format code 7, and the date is
        // shown only when the result is non-empty.
        val time =TimeUtil.formatTime(it.toLong(),7)
        if (!time.isNullOrEmpty() && time != "null") {
          dateView.setText(time)
        }
      }

      // The row gets a click handler that does nothing when tapped.
      itemView.setOnClickListener(ClickProxy(NoOpClickListener))
    } catch (e: Exception) {
      LogUtil.e("mylog", "card 123 data 解析失败 " + e)
    }
  }

  private object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      // 无操作
    }
  }
}

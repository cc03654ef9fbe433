/*
 * Shows the viewer's own evaluation in a list row, with its delete and edit actions. bindData
 * parses the card's item into a list of MineEvaluationBean, hides the row when nothing parses, and
 * otherwise fills the score and text from the first entry. The two private listeners keep the
 * parsed list and position from that bind. On click they check the first entry's permission flag,
 * then either show its description as a toast or pass the entry to the caller's callback.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.consult.prefs.LogUtil
import com.dubmic.basic.view.UIToast
import com.google.gson.reflect.TypeToken
import com.zendemex.base.BaseApplication
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.MineEvaluationBean
import com.zendemex.doctor.widget.MyRatingBar

class EvaluationMineViewHolder(itemView: View, val context: Context) : BaseRecycleViewHolder(itemView,context) {
  private val delView=itemView.findViewById<AppCompatTextView>(R.id.tv_del)!!
  private val modifyView=itemView.findViewById<AppCompatTextView>(R.id.tv_edit)!!
  private val contentView=itemView.findViewById<AppCompatEditText>(R.id.et_content)!!
  private val starView=itemView.findViewById<MyRatingBar>(R.id.rating_bar)!!
  fun bindData(
    cardBean: CommonCardBean<Any>,
    pos:Int,
    del:(data:MineEvaluationBean,pos:Int)->Unit,
    modify:(data:MineEvaluationBean)->Unit
  ) {
    try {
      // The TypeToken holds the full generic list type, so Gson builds MineEvaluationBean objects
      // rather than untyped maps.
      val listType = object : TypeToken<List<MineEvaluationBean?>?>() {}.type
      val beans: List<MineEvaluationBean>? = GsonUtils.instance.parseWithType(cardBean.item, listType)
      if (beans == null || beans.isEmpty()) {
        itemView.visibility = View.GONE
        return
      }
      itemView.visibility = View.VISIBLE
      // A null score leaves the bar as it was, a score of -1 sets 0f, and a score of 3.5 sets 3.5.
      beans[0].score?.toFloat()?.let {
        if (it<=0){
          starView.setRating(0f)
        }else{
          starView.setRating(it)
        }

      }
      val content = beans[0].content
      // The text is written only when it is non-empty and is not the literal word "null".
      if (!content.isNullOrEmpty() && content != "null") {
        contentView.setText(content)
      }
      // Each bind attaches new listeners, so a click always acts on the list and position from the
      // most recent bind.
      delView.setOnClickListener(ClickProxy(DeleteClickListener(beans,del,pos)))
      modifyView.setOnClickListener(ClickProxy(UpdateClickListener(beans,modify)))
    } catch (e: Exception) {
      // A parse or binding error is only logged, and the row keeps whatever visibility and
      // listeners it had before.
      LogUtil.e("mylog", "card 124 data 解析失败 " + e)
    }
  }


  /**
   * 评价操作回调
   */
  interface OnSelfEvaluationOperateListener {
    fun onDelete(data: MineEvaluationBean, pos: Int)
    fun onModify(data: MineEvaluationBean)
  }

  /**
   * If isCanUpdate is 0 or null, a click shows updateDes as a toast. Any other value hands the
   * first entry to the modify callback.
   */
  private class UpdateClickListener(val beans: List<MineEvaluationBean>, val updateData: (data: MineEvaluationBean) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
      val canUpdate = beans[0].isCanUpdate
      if (canUpdate != null) {
        if (canUpdate == 0) {
          UIToast.show(BaseApplication.instance, beans[0].updateDes)
        } else {
          updateData?.invoke(beans[0])
        }
      }
      if (canUpdate == null) {
        UIToast.show(BaseApplication.instance, beans[0].updateDes)
      }
    }
  }

  /**
   * The delete click follows the same rule on isCanDelete and deleteDes, and it also passes the
   * position captured at bind time.
   */
  private class DeleteClickListener(val beans: List<MineEvaluationBean>, val deleteData: (data: MineEvaluationBean,pos:Int) -> Unit
  ,val pos: Int) : View.OnClickListener {
    override fun onClick(v: View) {
      val canDelete = beans[0].isCanDelete

      if (canDelete != null) {
        if (canDelete == 0) {
          UIToast.show(BaseApplication.instance, beans[0].deleteDes)
        } else {
          deleteData?.invoke(beans[0],pos)
        }
      }
      if (canDelete == null) {
        UIToast.show(BaseApplication.instance, beans[0].deleteDes)
      }

    }
  }
}

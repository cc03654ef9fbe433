/*
 * A RecyclerView adapter whose view type decides both the holder class and the layout for each
 * row. When a footer is shown, the last row is type -1. Every other row is type 1 or 0, depending
 * only on whether AppConfig.StatusCodes.CODE_4 equals 1.
 */
package com.zendemex.doctor.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.base.ICommonViewTypeRecycleAdapter
import app.config.AppConfig
import com.zendemex.doctor.R
import com.zendemex.doctor.ui.common.holder.ConsultItemViewHolder

class CommonNormalAdapter(context: Context): ICommonViewTypeRecycleAdapter<Any>(context) {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_CONSULT = 1
    }
    /**
     * Only type 1 gets ConsultItemViewHolder; the footer type -1 and type 0 use the base holder.
     */
    override fun createViewHolderByViewType(itemView: View, viewType: Int): BaseRecycleViewHolder {
        return when(viewType) {
            TYPE_CONSULT -> ConsultItemViewHolder( itemView, mContext)
            else -> BaseRecycleViewHolder( itemView, mContext)
        }
    }

    /**
     * Example: with the footer shown and itemCount 5, position 4 is -1, and positions 0–3 are 1 if
     * CODE_4 is 1, else 0. The position matters only for the footer check.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isShowFooter() -> {
                when {
                    position == itemCount - 1 -> {
                        -1
                    }
                    1 == AppConfig.StatusCodes.CODE_4 -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
            }
            1 == AppConfig.StatusCodes.CODE_4 -> 1
            else -> 0
        }
    }

    override fun bindViewHolderByViewType(holder: BaseRecycleViewHolder, position: Int, viewType: Int) {
        when(viewType) {
            // The cast holds because createViewHolderByViewType builds a ConsultItemViewHolder for
            // every row of type 1.
            TYPE_CONSULT -> bindConsultData(holder as ConsultItemViewHolder, position)
            else -> {

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindConsultData(holder: ConsultItemViewHolder, position: Int) {

    }

    /**
     * Only type 1 inflates item_consultation2; -1, 0 and any other value inflate item_footer.
     */
    override fun getLayoutId(viewType: Int): Int {
        return when(viewType) {
            -1 -> R.layout.item_footer
            1 -> R.layout.item_consultation2
            else -> R.layout.item_footer
        }
    }
}

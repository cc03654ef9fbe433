package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import com.zendemex.base.base.BaseRecycleViewHolder

/** A row of the plain card list's consult type (item_consultation2); CommonNormalAdapter binds it. */
class ConsultItemViewHolder(itemView: View, context: Context) : BaseRecycleViewHolder(itemView, context)

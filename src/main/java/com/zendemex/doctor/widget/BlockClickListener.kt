/*
 * Click listener that hands the list captured at construction to its callback on every click,
 * whatever view was tapped.
 */
package com.zendemex.doctor.widget

import android.view.View
import com.zendemex.doctor.bean.RobotChatBean

class BlockClickListener(
    val block: (List<RobotChatBean>) -> Unit,
    private val data: List<RobotChatBean>
) :View.OnClickListener{
    override fun onClick(v: View?) {
        this.block(this.data)
    }
}

/*
 * Adapts an optional callback to View clicks; a null callback ignores clicks.
 */
package com.zendemex.doctor.widget

import android.view.View

class ActionClickListener(
    val block: (()->Unit)?
) : View.OnClickListener{
    override fun onClick(v: View?) {
        this.block?.invoke()
    }
}

/*
 * Adapts a no-argument lambda into a View click listener.
 */
package com.zendemex.ws.ui.me.visitor.widget

import android.view.View

class BlockClickListener(private val block:() -> Unit):View.OnClickListener {
    override fun onClick(v: View?) {
        block.invoke()
    }
}

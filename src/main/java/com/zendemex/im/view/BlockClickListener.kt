/*
 * Adapts a no-argument lambda to View.OnClickListener, ignoring the clicked view.
 */
package com.zendemex.im.view

import android.view.View

class BlockClickListener(private val block:()->Unit): View.OnClickListener {
    override fun onClick(v: View?) {
        block()
    }
}

/*
 * Wraps a click listener and forwards a click only when limitTime ms (default 1000) have passed
 * since the last forwarded one; quicker clicks are logged and dropped.
 */
package app.card.factory

import android.view.View
import com.dubmic.basic.log.Log

class ClickProxy(
        private val originListener: View.OnClickListener,
        private val limitTime: Long = 1000
) : View.OnClickListener {

    /**
     * 上一次的点击时间
     */
    private var lastClick: Long = 0

    override fun onClick(v: View?) {

        if (System.currentTimeMillis() - lastClick >= limitTime) {
            originListener.onClick(v)
            // Stamped after the wrapped call returns, so the time spent inside it counts toward
            // the gap.
            lastClick = System.currentTimeMillis()
        } else {
            againListener?.onRepeatClick()
            Log.d("mylog", "重复点击了")
        }
    }

    /**
     * 在限定时间内重复点击时的回调
     */
    private var againListener: IAgain? = null

    interface IAgain {
        fun onRepeatClick()
    }

}

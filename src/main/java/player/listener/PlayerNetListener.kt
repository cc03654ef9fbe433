/*
 * Relays the video view's network-lost and network-restored events to a weakly held activity,
 * BaseFragment or IFragment. The constructor used decides which one of the three references is
 * set, and the other two stay null.
 */
package player.listener

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.zendemex.base.BaseActivity
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.framework.ui.IFragment
import java.lang.ref.WeakReference

class PlayerNetListener : AliyunVodPlayerView.NetConnectedListener {

    private var activityRef: WeakReference<BaseActivity>? = null
    private var fragmentRef: WeakReference<BaseFragment>? = null
    private var iFragmentRef: WeakReference<IFragment<*>>? = null

    constructor(activity: BaseActivity){
        activityRef = WeakReference(activity)
    }

    constructor(fragment: BaseFragment) {
        fragmentRef = WeakReference(fragment)
    }

    constructor(fragment: IFragment<*>) {
        iFragmentRef = WeakReference(fragment)
    }

    override fun onNetUnConnected() {
        activityRef?.get()?.onPageShow()
        fragmentRef?.get()?.onReload()
        iFragmentRef?.get()?.onPrepare()
    }

    /**
     * Forwards to the one owner that was set, provided it is still reachable. An owner that has
     * already been collected receives nothing.
     */
    override fun onReNetConnected(isConnected: Boolean) {
        activityRef?.get()?.onNetworkChanged()
        fragmentRef?.get()?.onLoadMore2()
        iFragmentRef?.get()?.onNetUnConnected()
    }

}

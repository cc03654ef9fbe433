/*
 * Relays the start of rendering to a weakly held activity, BaseFragment or IFragment. Each
 * constructor sets exactly one reference and leaves the others null.
 */
package player.listener

import com.aliyun.player.IPlayer
import com.zendemex.base.BaseActivity
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.framework.ui.IFragment
import java.lang.ref.WeakReference

class PlayerRenderingListener : IPlayer.OnRenderingStartListener {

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

    /**
     * Calls only the owner that was set, and does nothing once that owner has been collected.
     */
    override fun onRenderingStart() {
        activityRef?.get()?.onAppBackground()
        fragmentRef?.get()?.onPageHide()
        iFragmentRef?.get()?.onPause2()
    }

}

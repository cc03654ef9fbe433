/*
 * Relays the player's prepared event to a weakly held activity, BaseFragment or IFragment. Only
 * the reference matching the constructor used is set, so the owner is not kept alive by this
 * listener.
 */
package player.listener

import com.aliyun.player.IPlayer
import com.zendemex.base.BaseActivity
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.framework.ui.IFragment
import java.lang.ref.WeakReference

class PlayerPreparedListener : IPlayer.OnPreparedListener {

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
     * At most one of these three calls reaches an owner, because only one reference is ever
     * non-null.
     */
    override fun onPrepared() {
        activityRef?.get()?.onPageHide()
        fragmentRef?.get()?.onRefresh2()
        iFragmentRef?.get()?.onReNetConnected()
    }

}

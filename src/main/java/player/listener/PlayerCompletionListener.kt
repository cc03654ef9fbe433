/*
 * Relays the player's completion event to a screen held only through a weak reference, so this
 * listener does not keep an activity or fragment alive. Each constructor fills exactly one of the
 * three references, so onCompletion calls at most one owner method.
 */
package player.listener

import com.aliyun.player.IPlayer
import com.zendemex.base.BaseActivity
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.framework.ui.IFragment
import java.lang.ref.WeakReference

class PlayerCompletionListener : IPlayer.OnCompletionListener {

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
     * If the owner has been garbage collected, get() returns null and the event is dropped.
     */
    override fun onCompletion() {
        activityRef?.get()?.onAppForeground()
        fragmentRef?.get()?.onPageShow()
        iFragmentRef?.get()?.onCompletion2()
    }

}

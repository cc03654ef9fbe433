/*
 * Stop listener for the expanded player view. It accepts an activity, BaseFragment or IFragment
 * and keeps only a weak reference to whichever was given.
 */
package player.listener

import com.aliyun.player.alivcplayerexpand.listener.OnStoppedListener
import com.zendemex.base.BaseActivity
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.framework.ui.IFragment
import java.lang.ref.WeakReference

class PlayerStopListener : OnStoppedListener {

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
     * onStop makes no call to the held owner, so a stop event has no effect here.
     */
    override fun onStop() {
    }

}

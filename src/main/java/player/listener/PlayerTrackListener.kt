/*
 * Relays audio, video or subtitle track change results from the player to a weakly held activity,
 * BaseFragment or IFragment. Each constructor sets exactly one of the three references, so each
 * event reaches at most one owner.
 */
package player.listener

import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.nativeclass.TrackInfo
import com.zendemex.base.BaseActivity
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.framework.ui.IFragment
import java.lang.ref.WeakReference

class PlayerTrackListener : IPlayer.OnTrackChangedListener {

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
     * Runs when a track switch fails. The track and error details are not forwarded, only the fact
     * that the switch failed.
     */
    override fun onChangedFail(trackInfo: TrackInfo?, errorInfo: ErrorInfo?) {
        activityRef?.get()?.onSetup()
        fragmentRef?.get()?.onPrepared()
        iFragmentRef?.get()?.initViewModelAction2()
    }

    /**
     * Runs when a track switch succeeds. Nothing is called if the owner has already been
     * collected.
     */
    override fun onChangedSuccess(trackInfo: TrackInfo?) {
        activityRef?.get()?.onPrepare()
        fragmentRef?.get()?.onSetup()
        iFragmentRef?.get()?.loadData()
    }

}

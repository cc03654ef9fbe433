/*
 * Shows a doctor's video list under a header with the doctor's name, avatar and a follow button.
 * initView reads the launch intent, strips pageType and originUrl from the scheme's query
 * parameters, picks out appBusinessId and doctorId, and mounts a ConsultantVideoListFragment built
 * from the original scheme. loadData and login-state events both ask VideoListViewModel for the
 * doctor's info by that doctorId. Observed doctor data and follow-state updates write mHasFollow
 * and mDoctorUserId, which setFollowUi and dealFollow then read.
 */
package com.zendemex.doctor.video.list

import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dubmic.basic.log.Log
import com.zendemex.base.event.EventBusHelper
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.video.vm.VideoListViewModel
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.SchemeRouter as SchemeUtil
import kotlinx.android.synthetic.main.activity_video_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoListActivity : IActivity() {

    private var mAppBusinessId: String? = null
    private var mOriginScheme: String? = null
    private var mCommonParams: Map<String, String>? = null

    private var mDoctorId: String? = null
    private var mDoctorUserId: String? = null
    /**
     * Follow status code: 1 and 3 count as following, and any other value counts as not following.
     */
    private var mHasFollow: Int = 0

    private lateinit var mViewModel: VideoListViewModel

    companion object {
        const val TAG_VIDEO_LIST_FRAGMENT = "video_list_fragment"
    }

    override fun initLayout() = R.layout.activity_video_list

    override fun onRequestData() {
    }

    override fun initView() {
        mViewModel  = ViewModelProvider(this).get(VideoListViewModel::class.java)
        EventBusHelper.getInstance().register(this)
        mOriginScheme = intent.getStringExtra("originUrl")
        mAppBusinessId = intent.getStringExtra("appBusinessId")
        mOriginScheme?.let {
            // The literal string "null" is treated like an empty value, so no parameters are
            // parsed and no fragment is mounted.
            if (it.isNotEmpty() && it != "null") {
                val params = SchemeUtil.parseQuery(SchemeUtil.getInstance().parseUrl(it))  //上面的通用参数
                 mCommonParams = params.filter { (k, _) ->
                    return@filter k != "pageType"
                }.filter { (k, _) ->
                    return@filter k != "originUrl"
                }
                //打印通用参数
                mCommonParams?.let { its ->
                    for ((k, v) in its) {
                        // A scheme appBusinessId overrides the intent extra read above, while
                        // doctorId comes only from the scheme, so without it the doctor info
                        // request gets null.
                        if (k == "appBusinessId") {
                            mAppBusinessId = v
                        } else if ( k == "doctorId" ) {
                            mDoctorId = v
                        }
                        Log.d("mylog", "key is $k --- value is $v")
                    }
                }

                // Reuses a fragment already held under this tag, rather than adding a second copy.
                // A new fragment receives the original scheme.
                val fragment = (supportFragmentManager.findFragmentByTag(TAG_VIDEO_LIST_FRAGMENT) as? ConsultantVideoListFragment)
                    ?: ConsultantVideoListFragment.newInstance("", it)
                // Committed synchronously and allowed after state is saved, so the fragment is
                // attached by the time initView returns.
                supportFragmentManager.beginTransaction()
                    .apply {
                        if (!fragment.isAdded) {
                            add(R.id.fl_content, fragment, TAG_VIDEO_LIST_FRAGMENT)
                        }
                        show(fragment)
                    }
                    .commitNowAllowingStateLoss()
            }
        }
        //关注按钮
        tv_follow.setOnClickListener(ClickProxy(View.OnClickListener {
            dealFollow()
        }))
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.doctorData.observe(this, Observer {
            // The doctor's userId, not doctorId, is what follow and unFollow are called with.
            mHasFollow = it.follow
            mDoctorUserId = it.userId
            setFollowUi()
            it.realName?.let {
                if ( it.isNotEmpty() && it != "null" ) {
                    tv_author_name.text = it
                }
            }
            FrescoUtils.setImage(sdv_header, it.covers, R.drawable.head_def)
        })

        // Follow and unfollow results arrive as the new status code and refresh the button.
        mViewModel.getFollowState().observe(this, Observer {
            mHasFollow = it
            setFollowUi()
        })
    }

    /**
     * 关注/取关
     */
    private fun dealFollow() {
        if (isUserLogin(0)) {
            // A click does nothing until doctor data has supplied a userId.
            mDoctorUserId?.let {
                // Status 1 or 3 means already following, so the click unfollows; status 0 or 2
                // would follow.
                if (mHasFollow == 1 || mHasFollow == 3){
                    mViewModel.unFollow(it)
                } else {
                    mViewModel.follow(it)
                }
            }
        }
    }

    /**
     * A login change refetches doctor info so the follow status matches the current user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginState(event: LoginStateEvent) {
        mViewModel.getDoctorSimpleInfo(mDoctorId)
    }

    override fun loadData() {
        mViewModel.getDoctorSimpleInfo(mDoctorId)

    }

    override fun onDestroy() {
        // Balances the register call in initView before the activity is torn down.
        EventBusHelper.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * 设置关注ui
     */
    private fun setFollowUi(){
        tv_follow.visibility = View.VISIBLE
        // Status 1 shows 已关注 and status 3 shows 相互关注, both on the un-follow background. Every
        // other code shows 关注 on the follow background.
        if (mHasFollow == 1 || mHasFollow == 3) {
            tv_follow.text = when (mHasFollow) {
                1 -> {
                    "已关注"
                }
                else -> {
                    "相互关注"
                }
            }
            tv_follow.background = ResourcesCompat.getDrawable(resources, R.drawable.shape_bg_consultant_un_follow, null)

        }else{
            tv_follow.text = "关注"
            tv_follow.background = ResourcesCompat.getDrawable(resources, R.drawable.shape_bg_consultant_follow, null)
        }
    }

    /**
     * 设置标题
     */
    fun setTopTitle(title: String?) {
        // Skips empty titles and the string "null", leaving the previous title in place.
        if (!title.isNullOrEmpty() && title != "null") {
            toolbar.setTitle(title)
        }
    }
}

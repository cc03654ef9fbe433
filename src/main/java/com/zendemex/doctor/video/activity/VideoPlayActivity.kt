/*
 * Hosts a video player fragment: the launch intent's extras are read lazily into fields and passed
 * to VideoPlayFragment when initView runs, and the two companion start functions write those
 * extras. The fragment field stays null until initView runs, so the stop, keyboard, result and
 * orientation calls all do nothing before then. On exit, through back press or the back icon, the
 * fragment's seek position goes back to the caller, but only when a request code was supplied.
 * Non-vertical videos switch between a 214dp player in portrait and a container filling the screen
 * in landscape, hiding the status bar unless the window reports a display cutout.
 */
package com.zendemex.doctor.video.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.OrientationHelper
import app.consult.prefs.DisplayConfig
import com.dubmic.basic.log.Log
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.base.MusicObserverActivity

class VideoPlayActivity : MusicObserverActivity() {

    /**
     * The non-null assertion throws if the extra is missing; both start functions always write
     * every string extra, even as an empty string, so launches through them pass this read.
     */
    private val mUrl: String by lazy {
        intent.getStringExtra(URL_KEY)!!
    }

    /**
     * Both start functions default orientation to 0, which is OrientationHelper.HORIZONTAL, so
     * unless a caller passes VERTICAL, the orientation handling below runs.
     */
    private val mOrientation: Int by lazy {
        intent.getIntExtra(ORIENTATION_KEY, OrientationHelper.VERTICAL)
    }

    private val mSeek: Int by lazy {
        intent.getIntExtra(SEEK_KEY, 0)
    }

    private val mIsAuthPlay: Boolean by lazy {
        intent.getBooleanExtra(AUTH_KEY, false)
    }

    private val mVideoId: String by lazy {
        intent.getStringExtra(VIDEO_ID_KEY)!!
    }

    private val mVideoName: String by lazy {
        intent.getStringExtra(VIDEO_NAME_KEY)!!
    }

    private val mFrom: Int by lazy {
        intent.getIntExtra(FROM_KEY, 0)
    }

    private val mSubjectId: String by lazy {
        intent.getStringExtra(SUBJECT_KEY)!!
    }

    private val mTestLook: Boolean by lazy {
        intent.getBooleanExtra(TEST_LOOK_KEY, false)
    }

    /**
     * Stays -1 when launched through the first start function, which never writes this extra;
     * finishActivity then sets no result.
     */
    private val mRequestCode: Int by lazy {
        intent.getIntExtra(REQUEST_CODE_KEY, -1)
    }

    private val mScale: Int by lazy {
        intent.getIntExtra(SCALE_KEY, 0)
    }
    private val mConsultantName: String by lazy {
        intent.getStringExtra(CONSULTANT_NAME_KEY)!!
    }
    private val mConsultantId: String by lazy {
        intent.getStringExtra(CONSULTANT_ID_KEY)!!
    }

    companion object {
        const val CONSULTANT_ID_KEY = "consultant_id"
        const val CONSULTANT_NAME_KEY  = "consultant_name"//咨询师
        const val SCALE_KEY= "video_scale"
        const val ORIENTATION_KEY = "video_orientation"
        const val URL_KEY = "video_url"
        const val SEEK_KEY = "video_seek"
        const val AUTH_KEY = "video_auth"
        const val VIDEO_ID_KEY = "video_id"
        const val VIDEO_NAME_KEY = "video_name"
        const val FROM_KEY = "video_from"
        const val SUBJECT_KEY = "video_subject"
        const val TEST_LOOK_KEY = "video_test_look" //试看标志
        const val SINGLE_KEY = "video_single"
        const val REQUEST_CODE_KEY = "video_request_code"
        const val TITLE_KEY = "video_title"

        const val ALBUM_PRICE_KEY = "video_album_price"

        const val ALBUM_ID_KEY = "video_album_id"
        const val ALBUM_TITLE_KEY = "video_album_title"

        /**
         * Returns without launching when url is empty; requestCode is not stored, so the started
         * screen reads -1 and returns no seek.
         */
        fun start(
            context: Activity,
            url: String,
            seek: Int = 0,
            orientation: Int = 0,
            authPlay: Boolean = false,
            videoId: String = "",
            subjectId: String = "",
            testLook: Boolean = false,
            from: Int = 0,
            videoName: String = "",
            consultantId: String = "",
            consultantName: String = "",
            scale: Int = 0
        ) {
            if (url.isEmpty()) {
                return
            }

            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra(URL_KEY, url)
            intent.putExtra(ORIENTATION_KEY, orientation)
            intent.putExtra(SEEK_KEY, seek)
            intent.putExtra(AUTH_KEY, authPlay)
            intent.putExtra(VIDEO_ID_KEY, videoId)
            intent.putExtra(SUBJECT_KEY, subjectId)
            intent.putExtra(TEST_LOOK_KEY, testLook)
            intent.putExtra(VIDEO_NAME_KEY, videoName)
            intent.putExtra(FROM_KEY, from)
            intent.putExtra(CONSULTANT_ID_KEY,consultantId)
            intent.putExtra(CONSULTANT_NAME_KEY,consultantName)
            intent.putExtra(SCALE_KEY,scale)
            context.startActivity(intent)
        }

        /**
         * Same extras as the first overload plus the request code; requestCode has no default, so
         * callers name it to pick this overload, and passing -1 makes finishActivity skip the
         * result.
         */
        fun start(
            context: Activity,
            url: String,
            seek: Int = 0,
            orientation: Int = 0,
            authPlay: Boolean = false,
            videoId: String = "",
            subjectId: String = "",
            testLook: Boolean = false,
            from: Int = 0,
            videoName: String = "",
            requestCode: Int,
            consultantId: String = "",
            consultantName: String = "",
            scale: Int = 0
        ) {
            if (url.isEmpty()) {
                return
            }

            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra(URL_KEY, url)
            intent.putExtra(ORIENTATION_KEY, orientation)
            intent.putExtra(SEEK_KEY, seek)
            intent.putExtra(AUTH_KEY, authPlay)
            intent.putExtra(VIDEO_ID_KEY, videoId)
            intent.putExtra(SUBJECT_KEY, subjectId)
            intent.putExtra(TEST_LOOK_KEY, testLook)
            intent.putExtra(REQUEST_CODE_KEY, requestCode)
            intent.putExtra(VIDEO_NAME_KEY, videoName)
            intent.putExtra(FROM_KEY, from)
            intent.putExtra(CONSULTANT_ID_KEY,consultantId)
            intent.putExtra(CONSULTANT_NAME_KEY,consultantName)
            intent.putExtra(SCALE_KEY,scale)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Assigned once in initView and used through safe calls everywhere else.
     */
    private var mFragment: VideoPlayFragment? = null


    /**
     * Runs the inherited stop logic first, then pauses this screen's player if it is playing.
     */
    override fun stopWhatYouWant() {
        super.stopWhatYouWant()
        mFragment?.stopIfPlaying()
    }

    /**
     * For example, a launch with requestCode 5 where getVideoSeek returns 30000 gives the caller
     * RESULT_OK with video_seek 30000; a null seek or a -1 request code finishes with no result
     * set.
     */
    fun finishActivity() {
        if(mFragment != null && mRequestCode != -1){
            mFragment?.getVideoSeek()?.let {
                val intent = Intent()
                intent.putExtra(SEEK_KEY, it)
                setResult(Activity.RESULT_OK, intent)
            }
        }
        finish()
    }

    private fun fitStatusBar() {
        // Falls back to the default page padding when the status bar height is unknown
        var top = DisplayConfig.getInstance().statusBarHeight
        if (top == 0) {
            top = resources.getDimensionPixelSize(R.dimen.page_padding_top)
        }
        // The extra 14 is raw pixels, not dp, added to whichever top value was chosen above.
        findViewById<FrameLayout>(R.id.fl_root).setPadding(0, 14 + top, 0, 0)
    }

    /**
     * The lazy fields are first read here, so a missing string extra throws during this call.
     */
    override fun initView() {
        fitStatusBar()
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            finishActivity()
        }

        // The fragment always gets single false and requestCode -1, whatever this activity was
        // launched with; the seek result is handled here instead.
        mFragment = VideoPlayFragment.newInstance(
            url = mUrl,
            orientation = mOrientation,
            seek = mSeek,
            auth = mIsAuthPlay,
            videoId = mVideoId,
            subjectId = mSubjectId,
            testLook = mTestLook,
            single = false,
            requestCode = -1,
            from = mFrom,
            name = mVideoName,
            consultId = mConsultantId,
            consultName = mConsultantName,
            scale = mScale
        )

        // Committing now attaches the fragment at once, so the updatePlayerViewMode call in
        // onResume can already reach it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, mFragment!!)
            .commitNowAllowingStateLoss()
    }

    /**
     * Nothing is loaded here; all data comes from the intent extras.
     */
    override fun onRequestData() {

    }

    fun hideSoftKeyBoard() {
        mFragment?.hideSoftKeyBoard()
    }

    /** A screen with a cutout keeps its status bar in landscape. */
    private fun isSpecialDevice() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window.decorView.rootWindowInsets?.displayCutout != null

    /**
     * This layout must contain fl_root, iv_back and fl_container, which are looked up by id here.
     */
    override fun initLayout(): Int {
        return R.layout.activity_video_play
    }

    /**
     * Back goes through finishActivity so that a back press also returns the seek position.
     */
    override fun onBackPressed() {
        finishActivity()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the portrait or landscape layout when rotation is handled without recreating
        // the activity.
        updatePlayerViewMode()
    }

    override fun onResume() {
        super.onResume()
        updatePlayerViewMode()
        // Both calls come after super.onResume, so the layout is re-applied each time the screen
        // returns to the front.
        closeChatHintView()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // rootWindowInsets is null until the decor view is attached, so re-running here lets the
        // cutout check see real insets rather than counting the device as having no cutout.
        updatePlayerViewMode()
    }

    /**
     * Vertical videos keep their layout in both orientations; for the rest, nothing happens until
     * mFragment exists.
     */
    private fun updatePlayerViewMode() {
        if (OrientationHelper.VERTICAL == mOrientation) {
            return
        }
        mFragment?.also {
            val orientation = resources.configuration.orientation
            Log.d("mylog", "orientation is $orientation")
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From API 30 the insets controller shows the status bar; older versions clear
                    // the fullscreen window flag instead.
                    window?.insetsController?.show(WindowInsets.Type.statusBars())
                } else {
                    @Suppress("DEPRECATION")
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
                // 动态改变高度
                findViewById<FrameLayout>(R.id.fl_container)
                    .layoutParams
                    .apply {
                        // Portrait gives the player a fixed height of 214dp, converted to pixels,
                        // below the status bar.
                        width = FrameLayout.LayoutParams.MATCH_PARENT
                        height = SmartUtil.dp2px(214f)
                    }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                if (!isSpecialDevice()) {
                    // Only reached when no display cutout is reported, so devices with a cutout
                    // keep their status bar in landscape.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window?.insetsController?.hide(WindowInsets.Type.statusBars())
                    } else {
                        @Suppress("DEPRECATION")
                        window?.setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                        )
                    }
                    // Called after the status bar is hidden, and only on devices without a cutout.
                    it.setSystemUiVisibility()
                }
                findViewById<FrameLayout>(R.id.fl_container)
                    .layoutParams
                    .apply {
                        width = FrameLayout.LayoutParams.MATCH_PARENT
                        height = SmartUtil.dp2px(214f)
                    }
                // These values overwrite the 214dp height set just above, so in landscape the
                // container ends up filling its parent.
                findViewById<FrameLayout>(R.id.fl_container)
                    .layoutParams
                    .apply {
                        width = FrameLayout.LayoutParams.MATCH_PARENT
                        height = FrameLayout.LayoutParams.MATCH_PARENT
                    }
            }
        }
    }
}

/*
 * Hosts an Aliyun player view that plays either a plain URL or a video fetched through a play-auth
 * request, depending on the arguments built by newInstance. initUi configures the view, reads the
 * arguments into mutable state, and starts playback. getPlayAuth and changeVideoPlay switch the
 * current content by updating mContentId, mTitle and mSeek before requesting new auth. Lifecycle
 * callbacks stop, resume and destroy the player, and each stop or switch first captures the
 * current position and completion flag. A CountDownTimer drives periodic progress uploads, gated
 * by videoReport and by several checks in uploadVideoProgress.
 */
package com.zendemex.doctor.video.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.bean.AnthologyBean
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.aliyun.player.alivcplayerexpand.theme.Theme
import com.aliyun.player.alivcplayerexpand.view.tipsview.OnTipsViewBackClickListener
import com.aliyun.player.alivcplayerexpand.view.tipsview.TipsView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.bean.ErrorCode
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.log.Log
import com.dubmic.basic.view.UIToast
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zendemex.base.BaseApplication
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.VideoPlayAuthBean
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.android.synthetic.main.fragment_video_play.*
import com.zendemex.base.network.ApiTask
import com.zendemex.base.net.NetworkType as NetworkUtils
import api.profile.AlbumReportTask
import api.profile.DigRequest
import lib.app.doctor.api.PlayCountTask
import app.audio.cache.PlayerManager
import app.card.factory.Base64Utils
import org.json.JSONObject
import java.lang.ref.WeakReference

class VideoPlayFragment : IFragment<IViewModel>() {


	/**
	 * Each lazy argument field calls requireArguments, which throws if the fragment was created
	 * without a Bundle, so instances must come from newInstance or an equivalent Bundle.
	 */
	private val mUrl: String by lazy { requireArguments().getString("video_url", "") }

	private val mOrientation: Int by lazy { requireArguments().getInt("video_orientation", 0) }

	private val mFrom: Int by lazy { requireArguments().getInt("video_from", 0) }

	private val mVideoName: String by lazy { requireArguments().getString("video_name", "") }

	/**
	 * When true, initUi and the retry button go through getPlayAuth; otherwise mUrl is played
	 * directly as a UrlSource.
	 */
	private val mIsAuthPlay: Boolean by lazy { requireArguments().getBoolean("video_auth", false) }

	private val mIsSingle: Boolean by lazy { requireArguments().getBoolean("video_single", false) }

	private val mCountVideoId: String by lazy { requireArguments().getString("video_id", "") }

	private val mConsultantName: String by lazy { requireArguments().getString("consultant_name", "") }

	private val mConsultantId: String by lazy { requireArguments().getString("consultant_id", "") }

	/**
	 * Only read when mOrientation is 1: a value of 1 keeps the view's layout size and switches to
	 * aspect-fit scaling, and any other value forces a 214dp-high, full-width view.
	 */
	private val mScale: Int by lazy { requireArguments().getInt("video_scale", 0) }

	/**
	 * Start position applied after the next source is set; it is reset to 0 on completion so a
	 * replay starts from the beginning.
	 */
	private var mSeek = 0

	// 当前视频id
	private var mVideoId = ""

	// 当前专辑id
	private var mAlbumId = ""

	// 当前内容id
	private var mContentId = ""

	// 专辑选集列表
	private val mAnthologyList = arrayListOf<AnthologyBean>()

	// 视频标题
	private var mTitle = ""

	// 专辑
	private var mAlbumTitle = ""

	//是否是试看
	private var mIsTestLook = false

	//专辑价格
	private var mAlbumPrice: Double = 0.0

	/**
	 * Null means no periodic reporting; every caller creates a timer only when this is null, so at
	 * most one runs at a time.
	 */
	private var mCountDownTimer: CountDownTimer? = null

	// 页面关闭时视频状态
	private var mVideoStatusOnPageStop = 0

	/**
	 * Fire-and-forget request for logged-in users only; both callbacks are empty, so failures are
	 * silently ignored.
	 */
	private fun commitPlayCount() {//播放数
		if (!CurrentData.getInstance().isLogin()) return
		val task = PlayCountTask("70009")
		task.addParams("contentId", mContentId)
		mViewModel.disposables.add(HttpTool.start(task, object : Response<String> {
			override fun onSuccess(value: String?) {

			}

			override fun onFailure(code: Int, message: String) {

			}
		}))
	}

	/**
	 * Same pattern as commitPlayCount but through DigRequest with its own code; both are sent on
	 * every successful auth fetch.
	 */
	private fun commitPlayPersonCount() {//播放人数
		if (!CurrentData.getInstance().isLogin()) return
		val task = DigRequest("70008")
		task.addParams("contentId", mContentId)
		mViewModel.disposables.add(HttpTool.start(task, object : Response<String> {
			override fun onSuccess(value: String?) {

			}

			override fun onFailure(code: Int, message: String) {

			}
		}))
	}

	/**
	 * Creates a timer only when videoReport allows reporting; otherwise mCountDownTimer stays
	 * null, which also makes uploadVideoProgress return early.
	 */
	private fun createReportCountDown() {
		if (!videoReport()) return
		// 5 * 1000 * 60 * 60 = 18,000,000 ms total with a 5,000 ms interval, so at most 3,600
		// ticks before onFinish clears the field.
		mCountDownTimer = object : CountDownTimer(5L * 1000 * 60 * 60, 5000) {
			override fun onFinish() {
				mCountDownTimer = null
			}

			override fun onTick(millisUntilFinished: Long) {
				uploadVideoProgress(0)
			}
		}
		mCountDownTimer?.start()
	}

	/**
	 * Requests auth for the current mContentId; callers must set mContentId, mTitle and mSeek
	 * first, since the success path reads them.
	 */
	private fun getPlayAuth() {
		val task = ApiTask<VideoPlayAuthBean>(
			"/cms/album/getVideoPlayAuth",
			object : TypeToken<ResponseBean<VideoPlayAuthBean>>() {}.type
		)
		task.addParams("contentId", mContentId)
		task.addParams("timeOut", "0")
		mViewModel.disposables.add(HttpTool.start(task, object : Response<VideoPlayAuthBean?> {
			override fun onSuccess(value: VideoPlayAuthBean?) {
				if (value == null) {
					showErrorView()
				} else {
					// Progress is reported before setAuthInfo swaps the source, so it reflects the
					// previous video. Rate is 1 only when the position reached a positive
					// duration: position 120000 with duration 120000 gives 1; duration 0 gives 0.
					al_view?.let {
						eventPlay(
							mContentId, it.currentPosition, it.duration,
							if (it.currentPosition >= it.duration && it.duration > 0) 1 else 0
						)
						uploadVideoProgress(if (it.currentPosition >= it.duration && it.duration > 0) 1 else 0)
						it.setTitle(mTitle)
						it.setAuthInfo(
							getVidAuth(
								playAuth =
								value.playAuth, videoId =
								value.videoMeta.videoId
							)
						)
						// The seek is applied only after the new auth source is set; a seek of 0
						// leaves playback at the start.
						if (mSeek > 0) {
							it.seekTo(mSeek)
						}
						it.setCurrentAnthology(mContentId)
					}
					// mVideoId is overwritten with the server's video id, replacing the value
					// initUi read from the arguments.
					mVideoId = value.videoMeta.videoId
					// 上报观看进度
					if (mCountDownTimer == null) {
						createReportCountDown()
					}
					//播放数
					commitPlayCount()
					//播放人数
					commitPlayPersonCount()
					// Passing true hides system bars only if the device is currently in landscape.
					setSystemUiVisibility(true)
				}
			}

			// Leaves the player stopped, shows a toast with the server message, and shows the
			// player's error tips with a back button.
			override fun onFailure(code: Int, message: String?) {
				al_view?.onStop()
				UIToast.show(requireContext(), "视频加载失败--${message}")
				showErrorView()
				al_view.showTipsErrorBack(true)
			}
		}))
	}

	companion object {
		/**
		 * Every parameter is stored under a string key; initUi and the lazy fields must read back
		 * the same keys, so renaming one side breaks the other.
		 */
		fun newInstance(
			url: String, seek: Int = 0, orientation: Int = 0, auth: Boolean = true,
			videoId: String = "", subjectId: String = "", testLook: Boolean = false,
			single: Boolean = false, requestCode: Int = -1, title: String = "",
			albumId: String = "",
			albumTitle: String = "",
			albumPrice: Double? = 0.0,
			from: Int = 0,
			name: String = "",
			scale: Int = 0,
			consultName: String = "",
			consultId: String = ""
		): VideoPlayFragment {
			return VideoPlayFragment().apply {
				arguments = Bundle().apply {
					putString("video_url", url)
					putInt("video_seek", seek)
					putInt("video_orientation", orientation)
					putBoolean("video_auth", auth)
					putString("video_id", videoId)
					putString("video_subject", subjectId)
					putBoolean("video_test_look", testLook)
					putBoolean("video_single", single)
					putInt("video_request_code", requestCode)
					putString("video_title", title)
					putString("video_album_id", albumId)
					putString("video_album_title", albumTitle)
					// A null price is stored as 0.0, so readers never see a missing price.
					putDouble("video_album_price", albumPrice ?: 0.0)
					putString("video_name", name)
					putInt("video_from", from)
					putInt("video_scale", scale)
					putString("consultant_id", consultId)
					putString("consultant_name", consultName)
				}
			}
		}
	}

	/**
	 * Applies immersive fullscreen flags only below API 30 (R); on newer versions this method does
	 * nothing.
	 */
	private fun setUpSystemUi() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			al_view?.systemUiVisibility =
				(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						or View.SYSTEM_UI_FLAG_FULLSCREEN)
		}
	}

	/**
	 * Resets the view's flags to 0, again only below API 30.
	 */
	fun setOrientationSystemUiVisibility() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			al_view?.systemUiVisibility = 0
		}
	}

	/**
	 * Builds a synthetic ErrorInfo so that null-auth and failure cases reuse the player's own
	 * error UI.
	 */
	private fun showErrorView() {
		// 播放器接口需要，其他地方不需要使用
		val aliVcErrorInfo = ErrorInfo()
		aliVcErrorInfo.code = ErrorCode.ERROR_ARTP_STREAM_NOT_FOUND
		aliVcErrorInfo.msg = "视频加载失败"
		al_view?.sourceVideoPlayerError(aliVcErrorInfo)
	}

	fun clearTestLook() {
		mIsTestLook = false
	}

	//获取当前内容ID
	fun getCurrentContentId(): String = mContentId

	/**
	 * Null when the view is gone; the Long position is narrowed to Int.
	 */
	fun getVideoSeek(): Int? {
		return al_view?.currentPosition?.toInt()
	}

	//隐藏软键盘
	fun hideSoftKeyBoard() {
		// Does nothing unless the activity has a focused view, because hiding needs that view's
		// window token.
		val view = activity?.currentFocus
		if (null != view) {
			//获取InputMethodManager，这是个管理类，管理着软键盘
			val imm =
				(activity?.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
			//关闭软键盘
			imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
		}
	}

	/**
	 * Reports position and completion, then stores playerState in mVideoStatusOnPageStop before
	 * stopping; autoplay is turned off so the view does not restart by itself until onResume
	 * enables it again.
	 */
	fun stop() {
		al_view?.let {
			eventPlay(
				mContentId, it.currentPosition, it.duration, if (
					it.currentPosition >= it.duration && it.duration > 0
				) 1 else 0
			)
			uploadVideoProgress(if (it.currentPosition >= it.duration && it.duration > 0) 1 else 0)
			mVideoStatusOnPageStop = it.playerState
		}
		al_view?.setAutoPlay(false)
		al_view?.onStop()
	}

	/**
	 * Acts only when playerState is 3 or 2; any other state leaves the player untouched.
	 */
	fun stopIfPlaying() {
		al_view?.let {
			if (it.playerState == 3 || it.playerState == 2) {
				al_view?.setAutoPlay(false)
				al_view?.onStop()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Runs before the view exists and writes into GlobalPlayerConfig.PlayConfig, so it sets
		// the default quality for the player this view then creates: a network type of 1 gives LD,
		// anything else FD.
		GlobalPlayerConfig.PlayConfig.mDefaultQuality =
			if (NetworkUtils.getNetworkType(BaseApplication.instance) == 1) {
				"LD"
			} else {
				"FD"
			}
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_video_play
	}

	override fun loadData() {
	}

	// 始终返回 false，进度上报处于关闭状态
	private fun videoReport(): Boolean {
		CurrentData.getInstance().isLogin()
		return false
	}

	/**
	 * 隐藏系统栏
	 * checkOrientation 为 true 时仅在横屏时隐藏
	 */
	fun setSystemUiVisibility(checkOrientation: Boolean = false) {
		if (checkOrientation) {
			if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setUpSystemUi()
			}
		} else {
			setUpSystemUi()
		}
	}

	//数据初始化
	override fun initUi() {
		// The orientation value 0 turns on setWatchScreen; later code also branches on the value
		// 1.
		al_view.apply {
			setWatchScreen(mOrientation == 0)
			setVerHideBackAndTitle(true)
			setTheme(Theme.Blue)
			//默认不需要封面
			setNeedCover(false)
			setKeepScreenOn(true)
			setAutoPlay(true)//自动播放标志位
			startNetWatch()       // 开启网络状态监听
			//出错时显示返回按钮
			showTipsErrorBack(true)
			// 监听显示或隐藏软键盘
			setSoftKeyHideListener(MyOnSoftKeyHideListener(this@VideoPlayFragment))
			// 监听返回按钮
			setOnTipsViewBackClickListener(object : OnTipsViewBackClickListener {
				override fun onBackClick() {//返回按钮回调
					al_view.onControlBackClick()
					al_view.showTipsErrorBack(false)
				}
			})
			// 监听选集选项切换
			setOnAnthologyItemClickListener(object :
				AliyunVodPlayerView.OnAnthologyItemClickListener {
				override fun onAnthologyItemClick(title: String) {
					// Clicking the entry that is already playing returns immediately.
					if (title == mContentId) return
				}
			})
			// 监听屏幕亮度改变
			setOnScreenBrightness(MyOnScreenBrightnessListener(this@VideoPlayFragment))
			// 监听提示框按钮
			setOnTipClickListener(object : TipsView.OnTipClickListener {
				override fun onWait() {}

				override fun onStopPlay() {}

				override fun onContinuePlay() {}

				override fun onReplay() {
					if (mCountDownTimer == null) {
						createReportCountDown()
					}
				}

				override fun onRetryPlay(i: Int) {
					//允许重新加载视频
					if (mIsAuthPlay) {
						getPlayAuth()
					}
				}

				override fun onExit() {}

				override fun onRefreshSts() {}
			})
			// 监听提示框显示隐藏
			setOnTipsViewShowHideListener(object : AliyunVodPlayerView.OnTipsViewShowHideListener {
				override fun hide() {
					activity
				}

				override fun show() {
					activity
				}
			})
			// 监听控制栏显示隐藏
			setOnViewShowHideListener(object : AliyunVodPlayerView.OnViewShowHideListener {
				override fun onShow() {
				}

				override fun onHide() {
				}
			})
			// 视频播放时暂停正在播放的音频服务
			setOutOnVideoPlayerStateChangedListener { _, _ ->
				if (al_view.isPlaying && PlayerManager.getInstance()
						.isServiceConnected
				) {
					// Whenever the video reports a state change while playing, a connected audio
					// service that is playing is paused, so the two do not play at once.
					if (PlayerManager.getInstance().playService.isPlaying()) {
						PlayerManager.getInstance().playService
							.pause()
					}
				}
			}
		}
		// Mutable state is seeded from arguments here rather than lazily, because changeVideoPlay
		// and getPlayAuth overwrite it later.
		arguments?.let {
			//专辑video id
			mVideoId = it.getString("video_id", "")
			//具体內容ID
			mContentId = it.getString("video_subject", "")
			//试看標志
			mIsTestLook = requireArguments().getBoolean("video_test_look", false)
			//课程或者专辑
			mTitle = it.getString("video_title", "")
			// 专辑
			mAlbumId = it.getString("video_album_id", "")
			// 开始播放的位置
			mSeek = it.getInt("video_seek", 0)
			mAlbumTitle = it.getString("video_album_title", "")
			mAlbumPrice = it.getDouble("video_album_price", 0.0)
		}
		// Orientation 1 shows v_top and v_bottom, which hide the keyboard inside VideoPlayActivity
		// or otherwise finish the activity, hides the screen-mode button, and shows the replay
		// button on completion.
		if (mOrientation == 1) {
			al_view.apply {
				val params = layoutParams
				if (mScale == 1) {
					setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT)
				} else {
					params.height = SmartUtil.dp2px(214f)
					params.width = ViewGroup.LayoutParams.MATCH_PARENT
				}
			}
			v_top.visibility = View.VISIBLE
			v_top.setOnClickListener {
				if (requireActivity() is VideoPlayActivity) {
					(requireActivity() as VideoPlayActivity).hideSoftKeyBoard()
				} else {
					requireActivity().finish()
				}
			}
			v_bottom.visibility = View.VISIBLE
			v_bottom.setOnClickListener {
				if (requireActivity() is VideoPlayActivity) {
					(requireActivity() as VideoPlayActivity).hideSoftKeyBoard()
				} else {
					requireActivity().finish()
				}
			}
			al_view.hideScreenModeBtn(true)
			al_view
				.setOnCompletionListener(object : IPlayer.OnCompletionListener {//播放完成
					// Completion resets mSeek, re-enables autoplay and sends a final report with
					// status 1, which also cancels the timer.
					override fun onCompletion() {
						mSeek = 0
						al_view.showReplay(true)
						al_view.setAutoPlay(true)
						uploadVideoProgress(1)
					}
				})
		} else {
			al_view
				.setOnCompletionListener(object : IPlayer.OnCompletionListener {
					// Same as the other listener but unlocks the screen and hides the replay
					// button instead of showing it.
					override fun onCompletion() {
						mSeek = 0
						al_view.lockScreen(false)
						al_view.showReplay(false)
						al_view.setAutoPlay(true)
						uploadVideoProgress(1)
					}
				})
		}
		//视频是否需要鉴权
		if (mIsAuthPlay) {
			getPlayAuth()
		} else {
			// Without auth the URL source is set and playback starts directly, either via seekTo
			// or start.
			UrlSource().apply {
				uri = mUrl
			}.let {
				al_view.setLocalSource(it, false)
			}
			//是否从头开始播放
			if (mSeek != 0) {
				al_view.seekTo(mSeek)
			} else {
				al_view.start()
			}
		}
		//上报播放进度
		if (mCountDownTimer == null) {
			// Also guarded by null so that a timer already created by a fast getPlayAuth success
			// is not replaced.
			createReportCountDown()
		}
	}


	/**
	 * The playAuth token is Base64 JSON; the region must be read from it because VidAuth needs it
	 * alongside vid and playAuth.
	 */
	private fun getVidAuth(playAuth: String, videoId: String): VidAuth {

		val vidAuth = VidAuth()
		vidAuth.vid = videoId
		vidAuth.playAuth = playAuth
		// playAuth 解码后为 JSON，从中读取 Region
		val playAuthString = Base64Utils.decodeBase64(playAuth)
		// JSONObject and getString throw JSONException if the decoded text is not JSON or lacks
		// "Region", and that exception is not caught here.
		val jsonObject = JSONObject(playAuthString)

		vidAuth.region = jsonObject.getString("Region")
		return vidAuth
	}

	/**
	 * The timer is cancelled before super so its ticks cannot call uploadVideoProgress after the
	 * view is destroyed.
	 */
	override fun onDestroyView() {
		al_view.onDestroy()
		mCountDownTimer?.cancel()
		mCountDownTimer = null
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		// Autoplay is re-enabled because stop turned it off in onStop.
		al_view?.setAutoPlay(true)
		al_view?.onResume()
	}

	override fun onStop() {
		// Every onStop goes through stop, so progress is captured each time the page leaves the
		// screen.
		stop()
		super.onStop()
	}

	/**
	 * Ignores doIt and returns the global login state.
	 */
	override fun isLogin(doIt: Boolean): Boolean {
		return CurrentData.getInstance().isLogin()
	}

	/**
	 * Logs mFrom, then returns early when mFrom is non-zero or duration is not positive; callers
	 * compute rate the same way as getPlayAuth.
	 */
	fun eventPlay(
		contentId: String,
		currentDuration: Long,
		duration: Long,
		rate: Int
	) {
		Log.d("mylog", "from is $mFrom")
		if (mFrom != 0 || duration <= 0L) return
	}


	//专辑内容列表 播放权限
	fun changeVideoPlay(
		contentId: String, pay: Boolean, discountStatus: Int,
		isTestLook: Boolean, title: String, position: Int
	) {

		// Paid content and discountStatus 2 both switch unconditionally and clear the trial flag;
		// otherwise the switch happens only when isTestLook is true.
		if (pay) {
			//用户已购买
			mIsTestLook = false
			mContentId = contentId
			mTitle = title
			mSeek = position
			getPlayAuth()
		} else if (discountStatus == 2) {
			mIsTestLook = false
			mContentId = contentId
			mTitle = title
			mSeek = position
			getPlayAuth()
		} else {
			// mIsTestLook is updated before the branch, so a blocked switch still clears the trial
			// flag while the current video keeps playing.
			mIsTestLook = isTestLook
			if (isTestLook) {
				mContentId = contentId
				mTitle = title
				mSeek = position
				getPlayAuth()
			} else {
				UIToast.show(requireContext(), "需购买后，才可以播放该课程")
			}
		}
	}

	// 上报专辑视频播放进度
	private fun uploadVideoProgress(status: Int) {
		// Each guard returns early: no view, not playing, no timer, no album, position 0, or
		// reporting disabled. The upload callback ignores its result.
		if (al_view == null) return
		if (!al_view.isPlaying) return
		if (mCountDownTimer == null) return
		if (mAlbumId.isEmpty()) return
		if (al_view.currentPosition == 0L) return
		if (!videoReport()) return
		val task = AlbumReportTask()
		task.addParams("albumId", mAlbumId)
		task.addParams("contentId", mContentId)
		task.addParams("position", al_view.currentPosition.toString())
		task.addParams("status", status.toString())
		HttpTool.start(task, object : Response<Any> {
			override fun onSuccess(value: Any?) {
			}
		})
		// A final report (status 1) stops further ticks by cancelling and clearing the timer.
		if (status == 1) {
			mCountDownTimer?.cancel()
			mCountDownTimer = null
		}
	}

	/**
	 * Replaces the list rather than appending; an empty list turns anthology support off instead
	 * of showing an empty selector.
	 */
	fun setAnthologyList(data: List<AnthologyBean>) {
		mAnthologyList.clear()
		mAnthologyList.addAll(data)
		if (mAnthologyList.isNotEmpty()) {
			al_view?.setAnthologyItem(mAnthologyList)
			al_view?.setSupportAnthology(true)
			al_view?.setCurrentAnthology(mContentId)
		} else {
			al_view?.setSupportAnthology(false)
		}
	}

	//页面亮度
	fun setWindowBrightness(brightness: Int) {
		var mBrightnessValue: Float
		val lp = activity?.window?.attributes
		if (lp != null) {
			// Window brightness ranges from 0 to 1, so the 0–100 input is divided by 100: 50 gives
			// 0.5f.
			mBrightnessValue = (brightness.toFloat() / 100)
			lp.screenBrightness = mBrightnessValue
		}
		activity?.window?.attributes = lp
		al_view?.setScreenBrightness(brightness)
	}


	class MyOnSoftKeyHideListener(fragment: VideoPlayFragment) :
		AliyunVodPlayerView.OnSoftKeyHideListener {
		/**
		 * Held weakly so the player view's listener does not keep the fragment reachable; once it
		 * has been collected, callbacks do nothing.
		 */
		private val fragmentRef: WeakReference<VideoPlayFragment> = WeakReference(fragment)

		override fun softKeyHide() {
			fragmentRef.get()?.hideSoftKeyBoard()
		}

		override fun onClickPaint() {
		}
	}

	class MyOnScreenBrightnessListener(fragment: VideoPlayFragment) :
		AliyunVodPlayerView.OnScreenBrightnessListener {
		/**
		 * Same weak-reference pattern; brightness changes from the player are forwarded to
		 * setWindowBrightness.
		 */
		private var fragmentRef: WeakReference<VideoPlayFragment> = WeakReference(fragment)
		override fun onScreenBrightness(i: Int) {
			fragmentRef.get()?.setWindowBrightness(i)
		}
	}
}

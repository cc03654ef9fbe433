/*
 * A bound Android service that drives one MediaPlayer through a small state machine (idle,
 * preparing, playing, pausing, complete, error) and broadcasts events to listeners keyed by a
 * string. startPlay resets the player, uses a cached proxy URL from PlayerManager when one exists,
 * and prepares asynchronously. The prepared callback starts playback, which posts a main-looper
 * runnable that reports position every 100 ms and requests audio focus. pause and complete cancel
 * that runnable and give up focus, while focus changes pause playback and later resume it through
 * playPause. Clients reach the service through MyBinder, and every control method checks
 * mPlayState first.
 */
package com.zendemex.doctor.ui.course.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.Looper
import app.audio.cache.PlayerManager
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.doctor.handler.GlobalHandler
import com.zendemex.doctor.ui.course.OnMediaPlayListener
import java.util.HashMap

class CourseMediaPlayService : Service(), MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    companion object {
        const val STATE_IDLE = 0
        const val STATE_PREPARING = 1
        const val STATE_PLAYING = 2
        const val STATE_PAUSING = 3
        const val STATE_COMPLETE = 4
        const val STATE_ERROR = 5

        const val PROGRESS_INTERVAL = 100L
    }

    private val mMediaPlayer: MediaPlayer by lazy { MediaPlayer() }

    private val mHandler: GlobalHandler<CourseMediaPlayService> by lazy {
        GlobalHandler(Looper.getMainLooper(),
                this@CourseMediaPlayService)
    }

    //当前播放的数据源
    private var mPlayingUrl: String = ""

    //当前的播放状态
    private var mPlayState = STATE_IDLE
    private var mCurrentProgress = 0

    /**
     * Reschedules itself every PROGRESS_INTERVAL once posted, even while not playing or with no
     * listeners, so only removeCallbacks stops it. While playing with listeners it reads the
     * player position into mCurrentProgress and pushes it to each listener.
     */
    private val mPublishRunnable = object : Runnable {
        override fun run() {
            if (isPlaying()) {
                if (mObserveListener.isNullOrEmpty()) {
                    mHandler.postDelayed(this, PROGRESS_INTERVAL)
                    return
                }
                mCurrentProgress = mMediaPlayer.currentPosition
                mObserveListener?.values?.forEach {
                    it.onProgress(mCurrentProgress)
                }
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL)
        }

    }

    /**
     * Starts only if the state is still PREPARING, so if stop() ran during preparation and set
     * IDLE, a late prepared callback does nothing.
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener {
        if (isPreparing()) {
            start(true)
        }
    }

    private val mBufferingUpdateListener = MediaPlayer.OnBufferingUpdateListener { mp, percent ->
        LogUtil.e("CourseService", "OnBufferingUpdateListener ---- $mObserveListener")
        mObserveListener?.values?.forEach {
            it.onBufferingUpdate(percent)
        }
    }

    /**
     * Set to 1 when focus is lost during playback, so the next AUDIOFOCUS_GAIN resumes it; cleared
     * back to 0 when that happens.
     */
    private var mNeedContinue: Int = 0

    //监听
    private var mObserveListener: HashMap<String, OnMediaPlayListener<String>>? = null

    private var mAudioManager: AudioManager? = null


    override fun onCompletion(mp: MediaPlayer?) {
        complete()
        mObserveListener?.values?.forEach {
            it.onComplete()
        }
    }

    override fun onCreate() {
        super.onCreate()
        mMediaPlayer.setOnCompletionListener(this)
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion. The state stays ERROR, which playPause treats as a reason to start over
        // from mPlayingUrl.
        mMediaPlayer.setOnErrorListener { _, what, extra ->
            mPlayState = STATE_ERROR
            mObserveListener?.values?.forEach {
                it.onError(what, extra)
            }
            true
        }
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    override fun onBind(intent: Intent?): MyBinder {
        return MyBinder()
    }


    override fun onDestroy() {
        stop()
        mAudioManager?.abandonAudioFocus(this)
        mPlayState = STATE_PAUSING
        // Clearing every pending callback stops the progress runnable before the player is
        // released below.
        mHandler.removeCallbacksAndMessages(null)
        mMediaPlayer.release()
        super.onDestroy()
    }


    //获取当前歌曲的播放路径
    fun currentPlayingSource(): String {
        return mPlayingUrl
    }

    //注册播放监听器
    fun registerPlayingListener(observe: String, listener: OnMediaPlayListener<String>) {
        if (mObserveListener == null) {
            mObserveListener = HashMap()
        }
        // A duplicate key keeps the first listener, so a caller must unregister before registering
        // a new listener under the same key.
        if (!mObserveListener!!.containsKey(observe)) {
            mObserveListener!![observe] = listener
        }
    }

    //移除监听器
    fun unRegisterPlayingListener(observe: String) {
        if (mObserveListener != null) {
            mObserveListener?.remove(observe)
        }
    }

    fun startPlay(url: String) {
        Log.d("CourseService", "startPlay --- url is $url")
        LogUtil.e("CourseService", "mMediaPlayer --- $mMediaPlayer")
        mPlayingUrl = url
        // The URL is remembered before this check, so an empty or "null" value replaces the
        // previous source but starts nothing.
        if (url.isEmpty() || url == "null") {
            return
        }
        mMediaPlayer.reset()
        // 实际开始播放的代码, 内部适配戴上proxy功能
        val instance = PlayerManager.getInstance()
        val proxy = instance.getProxy()
        // A cached URL plays through the proxy and listeners get 100% buffering at once; otherwise
        // the raw URL is used and real buffering progress is reported.
        if (proxy.isCached(url)) {
            Log.d("CourseService", "isCached --- url is $url")
            mMediaPlayer.setDataSource(proxy.getProxyUrl(url))
            mObserveListener?.values?.forEach {
                it.onBufferingUpdate(100)
            }
        } else {
            mMediaPlayer.setDataSource(url)
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener)
        }

        mMediaPlayer.prepareAsync()
        mPlayState = STATE_PREPARING
        mMediaPlayer.setOnPreparedListener(mPreparedListener)
    }

    //播放完成
    fun complete() {
        // The state passes through PAUSING to COMPLETE without sending onPause; listeners learn of
        // the end through onComplete in onCompletion.
        if (isIdle()) return
        //停止播放
        mMediaPlayer.pause()
        mPlayState = STATE_PAUSING
        //移除定时器
        mHandler.removeCallbacks(mPublishRunnable)
        // 放弃焦点
        mAudioManager?.abandonAudioFocus(this)
        mPlayState = STATE_COMPLETE
    }

    //停止播放
    fun stop() {
        // pause() only acts and notifies onPause when playing; reset() clears the data source, so
        // playing again needs startPlay.
        if (isIdle()) return
        // 停止播放
        pause()
        // 重置播放器
        mMediaPlayer.reset()
        // 停止状态
        mPlayState = STATE_IDLE
    }

    fun pause() {
        if (!isPlaying()) return
        // 停止播放
        mMediaPlayer.pause()
        mPlayState = STATE_PAUSING
        // 移除定时器
        mHandler.removeCallbacks(mPublishRunnable)
        // 放弃焦点
        mAudioManager?.abandonAudioFocus(this)
        mObserveListener?.values?.forEach {
            it.onPause()
        }
    }

    /**
     * Maps one toggle onto the state: preparing cancels, playing pauses, pausing resumes, and
     * idle, complete or error restarts from mPlayingUrl, so pressing play after a track ends
     * replays it from the start.
     */
    fun playPause() {
        if (isPreparing()) {
            stop()
        } else if (isPlaying()) {
            pause()
        } else if (isPausing()) {
            resume()
        } else {
            startPlay(mPlayingUrl)
        }
    }

    fun quit() {
        if (mPlayState != STATE_IDLE) {
            stop()
        }
        mMediaPlayer.release()
        stopSelf()
    }


    /**
     * The state becomes PLAYING, and progress and focus start, only if the player reports it is
     * playing. onPrepared is sent whenever afterPre is true, even if start failed, and the return
     * value lets resume send onResume only on success.
     */
    private fun start(afterPre: Boolean): Boolean {
        // 开始播放
        mMediaPlayer.start()
        if (mMediaPlayer.isPlaying) {
            mPlayState = STATE_PLAYING
            mHandler.post(mPublishRunnable)
            mAudioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN)
        }
        if (afterPre) {
            if (mObserveListener != null && mObserveListener!!.isNotEmpty()) {
                for (listener in mObserveListener!!.values) {
                    listener.onPrepared()
                }
            }
        }
        return mMediaPlayer.isPlaying
    }

    fun resume() {
        if (!isPausing()) return
        if (start(false)) {
            mObserveListener?.values?.forEach {
                it.onResume()
            }
        }
    }

    /**
     * Allowed only while playing or pausing; the value goes unchanged to MediaPlayer.seekTo, which
     * counts milliseconds, and listeners get the target before the seek finishes.
     */
    fun seekTo(sec: Int) {
        if (isPlaying() || isPausing()) {
            mMediaPlayer.seekTo(sec)
            mCurrentProgress = sec
            mObserveListener?.values?.forEach {
                it.onProgress(sec)
            }
        }
    }

    fun currentState(): Int {
        return mPlayState
    }

    fun isIdle(): Boolean {
        return mPlayState == STATE_IDLE
    }

    fun isPausing(): Boolean {
        return mPlayState == STATE_PAUSING
    }

    fun isComplete(): Boolean {
        return mPlayState == STATE_COMPLETE
    }

    fun isPreparing(): Boolean {
        return mPlayState == STATE_PREPARING
    }

    fun startPlayCurrent() {
        // 有当前播放的地址，就恢复
        if (mPlayingUrl.isNotEmpty() && mPlayingUrl != "null") {
            //初始化音乐播放器内核
            startPlay(mPlayingUrl)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Transient loss pauses without abandoning focus, so the system can hand focus back.
            // Full loss uses pause(), which also abandons it. For example, a phone call during
            // playback sets mNeedContinue to 1 and the state to PAUSING; the later GAIN calls
            // playPause, which sees PAUSING and resumes.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> {
                // 暂停播放
                if (isPlaying()) {
                    mNeedContinue = 1
                }
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    // 暂时暂停播放，保留焦点以便恢复
                    if (isPlaying()) {
                        mMediaPlayer.pause()
                        mPlayState = STATE_PAUSING
                        mHandler.removeCallbacks(mPublishRunnable)
                        mObserveListener?.values?.forEach {
                            it.onPause()
                        }
                    }
                } else {
                    pause()
                }
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (mNeedContinue == 1) {
                    mNeedContinue = 0
                    // 继续播放
                    playPause()
                }
            }
        }

    }

    fun getPlayer(): MediaPlayer {
        return mMediaPlayer
    }

    fun isPlaying(): Boolean {
        return mPlayState == STATE_PLAYING
    }

    fun getDuration(): Int {
        return mMediaPlayer.duration
    }

    /**
     * Returns the live service instance, which assumes the client binds in the same process.
     */
    inner class MyBinder : Binder() {
        fun getService() = this@CourseMediaPlayService
    }

}

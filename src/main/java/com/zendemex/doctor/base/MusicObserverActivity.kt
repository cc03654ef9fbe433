package com.zendemex.doctor.base

import android.os.Bundle
import com.zendemex.doctor.bean.MusicBean
import app.audio.cache.PlayerManager
import app.audio.cache.PlayerListener

/**
 * 播放服务已连接时，以类名注册播放监听，
 * 播放状态变化时回调 startWhatYouWant / stopWhatYouWant
 */
abstract class MusicObserverActivity : IActivity() {

    /** The call screens (Java) close the chat hint by this name; IActivity's own is internal, as some pages declare their own. */
    @JvmName("closeChatHintView")
    protected fun closeChatHint() = closeChatHintView()

    /**
     * Does nothing while the play service is not connected.
     */
    fun closeMusic() {
        if (PlayerManager.getInstance().isServiceConnected) {
            PlayerManager.getInstance().playService.closeMusic()
        }
    }

    /** Listener key, distinct for each instance of the same class. */
    private val listenerKey by lazy { "${javaClass.simpleName}@${System.identityHashCode(this)}" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册播放监听
        if (PlayerManager.getInstance().isServiceConnected) {
            // The listener is keyed per instance, so instances of the same class do not share one
            // key. It is registered only if the service is already connected at this point.
            PlayerManager.getInstance().playService.registerListener(listenerKey,
                    object : PlayerListener {
                        override fun onPrepared() {
                        }

                        override fun isPlaying(): Boolean  = false

                        override fun onMusicChanged(bean: MusicBean?) {
                            stopWhatYouWant()
                        }

                        override fun onTimeChanged(time: Long) {
                        }

                        override fun onStart() {

                        }

                        override fun onBufferChanged(buffer: Int) {
                        }

                        override fun onProgressChanged(progress: Int) {
                        }

                        override fun onStop() {
                            stopWhatYouWant()
                        }

                        override fun onPause() {
                            startWhatYouWant()
                        }
                    })
        }
    }

    override fun onDestroy() {
        //反注册播放监听
        if (PlayerManager.getInstance().isServiceConnected) {
            // Unregisters with the same key used at registration.
            PlayerManager.getInstance().playService.unregisterListener(listenerKey)
        }
        super.onDestroy()
    }

    /**
     * Called when playback pauses. The default does nothing.
     */
    open fun startWhatYouWant() {

    }

    /**
     * Called when playback stops or the track changes. The default does nothing.
     */
    open fun stopWhatYouWant() {
    }
}

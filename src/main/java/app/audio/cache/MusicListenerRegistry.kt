/*
 * Keeps one shared map from observer key to PlayerListener, created lazily on the first
 * getInstance call, so every caller registers and drops listeners in the same map.
 */
package app.audio.cache

import java.util.HashMap

class MusicListenerRegistry {
    private val listeners = HashMap<String, PlayerListener>()

    companion object {
        private var instance: MusicListenerRegistry? = null
        private fun setInstance(instance: MusicListenerRegistry) {
            this.instance = instance
        }

        private fun getOrCreateInstance(): MusicListenerRegistry? {
            if (instance == null) setInstance(MusicListenerRegistry())
            return instance
        }

        @Synchronized
        fun getInstance(): MusicListenerRegistry {
            return getOrCreateInstance()!!
        }
    }

    fun getListeners(): HashMap<String, PlayerListener> {
        return listeners
    }

    fun addListener(observer: String, listener: PlayerListener) {
        // The first listener stored for a key wins: a second add with that key is ignored, so
        // remove it first to swap it.
        if (!listeners.containsKey(observer)) listeners[observer] = listener
    }

    fun removeListener(observer: String) {
        if (listeners.containsKey(observer)) listeners.remove(observer)
    }

    fun clearListeners() {
        listeners.clear()
    }
}

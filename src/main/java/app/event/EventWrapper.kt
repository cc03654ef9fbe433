package app.event

import java.util.Timer
import java.util.TimerTask

/**
 * SingleLiveEvent
 * 包装容器，用于包装LiveData内容
 */
class EventWrapper<T>(content: T) {
    private var content: T? = content

    private var hasHandled = false
    private var isDelaying = false

    // The first read returns the content; repeated reads within 1 s still see it, after that it is cleared.
    fun getContentIfNotHandled(): T? {
        return if (hasHandled) {
            // Already read: content is returned only inside that 1000 ms window.
            if (isDelaying) content else null
        } else {
            hasHandled = true
            isDelaying=true
            // Each first read starts its own Timer; after 1000 ms it clears content on that
            // timer's thread.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    content = null
                    isDelaying = false
                }
            }, 1000)
            content
        }
    }
}

package com.zendemex.doctor.ui.course

/** What a page registered with the course player service hears about the playing source (T names the source). */
interface OnMediaPlayListener<T> {
    fun onProgress(progress: Int)
    fun onBufferingUpdate(percent: Int)
    fun onComplete()
    fun onError(what: Int, extra: Int)
    fun onPause()
    fun onResume()
    fun onPrepared()
}

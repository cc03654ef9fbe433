package com.zendemex.doctor.utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/** Second ticks on the main thread; cancel() ends every run started on it. */
class RxTimer {

    interface RxAction {
        fun onAction(number: Long)
    }

    private val runs = CompositeDisposable()

    /** The run started last. */
    var disposable: Disposable? = null
        private set

    /** Calls action once a second, count times, with the tick number 1..count. */
    fun interval(count: Long, action: RxAction) {
        if (count <= 0) return
        val run = Observable.intervalRange(1, count, 1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { action.onAction(it) }
        disposable = run
        runs.add(run)
    }

    fun cancel() {
        runs.clear()
    }
}

/*
 * Tracks the app's activities and whether the app is in the foreground by listening to the
 * application's lifecycle callbacks. initManager registers these callbacks once through the shared
 * instance. Created activities are kept as weak references in creation order, so the last one is
 * reported as the top activity and finishAll can close the rest. A count of started minus stopped
 * activities drives a single front-changed callback.
 */
package com.zendemex.doctor.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

import kotlin.LazyThreadSafetyMode

class ActivityManager {

    private var activityRefs = ArrayList<WeakReference<Activity>>()
    private var activityStart = 0
    /**
     * Starts as true, so the first activity start after launch does not fire the callback; only a
     * return from the background does.
     */
    private var front = true

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityManager() }
    }

    /**
     * 初始化
     */
    fun initManager(application: Application) {
        application.registerActivityLifecycleCallbacks(InnerActivityLifecycleCallbacks())
    }

    /**
     * 获取顶部activity
     */
    val topActivity: Activity?
        get() {
            // Can still be null when the list is not empty, if the newest activity has already
            // been garbage collected.
            return if (activityRefs.isEmpty()) null else activityRefs[activityRefs.size - 1].get()
        }

    fun finishAll(except: Activity?) {
        // Loops over a copy so that changes to the list while activities finish cannot disturb the
        // iteration.
        for (ref in ArrayList(activityRefs)) {
            val activity = ref.get()
            if (activity != null && activity != except) activity.finish()
        }
    }

    private var onFrontChangedCallback: OnFrontChangedCallback? = null

    interface OnFrontChangedCallback {
        fun onFrontChanged(front: Boolean)
    }

    /**
     * 前后台回调设置
     */
    fun addOnFrontChangedCallback(onFrontChangedCallback: OnFrontChangedCallback) {
        // Replaces any earlier callback, because only one listener is held at a time.
        this.onFrontChangedCallback = onFrontChangedCallback
    }

    inner class InnerActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityRefs.add(WeakReference(activity))
        }

        override fun onActivityDestroyed(activity: Activity) {
            // If several references point to the same activity, only the last match is removed.
            var hasDestroyed: WeakReference<Activity>? = null
            for (it in activityRefs) {
                if (it.get() == activity) {
                    hasDestroyed = it
                }
            }
            if (hasDestroyed != null) {
                activityRefs.remove(hasDestroyed)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            activityStart++
            if (!front && activityStart > 0) {
                front = true
                onFrontChangedCallback?.onFrontChanged(front)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // For example, A started gives 1 and B started gives 2, then A stopped gives 1 and
            // front stays true. B stopped then gives 0, which sets front to false and notifies
            // once.
            activityStart--
            if (front && activityStart <= 0) {
                front = false
                onFrontChangedCallback?.onFrontChanged(front)
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}

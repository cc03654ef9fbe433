/*
 * Keeps one process-wide, ordered list of Activity instances that callers add and remove. The
 * newest entry counts as the top. The instance is created lazily on the first synchronized
 * getInstance call. The bulk methods finish activities, and all but retainIndex also drop them
 * from the list by iterating a copy.
 */
package app.card.factory

import android.app.Activity
import app.consult.prefs.LogUtil
import com.zendemex.doctor.ui.base.BaseMainActivity

/**
 *页面类似任务栈管理
 */
class ActivityTaskManager {

    /**
     * Insertion order from addActivity: index 0 is the oldest entry and the last index is the top.
     */
    val activities = ArrayList<Activity>()

    companion object {

        private var instance: ActivityTaskManager? = null

        private fun setInstance(manager: ActivityTaskManager?) {
            this.instance = manager
        }

        private fun ensureInstance(): ActivityTaskManager? {
            if (instance == null) {
                setInstance(ActivityTaskManager())
            }
            return instance
        }

        @Synchronized
        fun getInstance(): ActivityTaskManager {
            return ensureInstance()!!

        }



    }

    fun getActivity(postion: Int): Activity {
        return activities.get(postion)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Matches a substring of the fully qualified class name, so "Main" matches both
     * app.MainActivity and app.MainSettingsActivity.
     */
    fun haveActivity(activityName: String): Boolean {
        for (activity in activities) {
            val name = activity.javaClass.name
            if (name.contains(activityName)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the last added entry. On an empty list the index is -1 and get throws.
     */
    fun getTopActivity(): Activity {
        return activities.get(activities.size - 1)
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }
    fun removeAllOutMain(){
        // Iterates a copy because removing from activities inside its own forEach would throw
        // ConcurrentModificationException.
        val copy = ArrayList<Activity>()
        copy.addAll(activities)
        copy.forEach {
            // Instances of BaseMainActivity or its subclasses stay alive and stay in the list.
            if(it !is BaseMainActivity){
                it.finish()
                activities.remove(it)
            }
        }
        LogUtil.e("somao--","    activities 数量"+activities.size)
    }
    /**
     * Finishes every entry except the one at position but leaves all of them in activities. With
     * three entries and position 1, indexes 0 and 2 are finished. An out-of-range position
     * finishes all of them.
     */
    fun retainIndex(position:Int) {
      var current = 0
        activities.forEach {
            if(current !=position){
                it.finish()
            }
            current += 1
        }
    }

    fun removeAllActivityExcept(activity: Activity?) {
        val copy = ArrayList<Activity>()
        copy.addAll(activities)
        copy.forEach { a ->
            run {
                // Compares with equals, so a null argument finishes and removes every entry.
                if (a != activity) {
                    a.finish()
                    activities.remove(a)
                }
            }
        }
    }

    fun removeTargetIfNotOnTop(activity: Activity?) {
        if (activity != null) {
            val copy = ArrayList<Activity>()
            copy.addAll(activities)
            var kept = false
            copy.forEach { a ->
                run {
                    // Keeps the earliest instance of the matching class and finishes
                    // every later one. Iterates the copy, so removals do not disturb the loop.
                    if (a.javaClass.canonicalName == activity.javaClass.canonicalName) {
                        if (kept) {
                            a.finish()
                            activities.remove(a)
                        } else {
                            kept = true
                        }
                    }
                }
            }
        }
    }


}

/*
 * Checks whether an Activity class is the base (root) activity of a running task. It resolves the
 * class to a ComponentName and compares it with each task's baseActivity from ActivityManager. The
 * second method reads the same task data: id, activity count, top and base activity.
 */
package app.card.factory

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import com.zendemex.doctor.MyApplication

object ActivityStackChecker {

    /**
     * 判断activity运行状态
     * @param current 当前Activity
     * @param activity 判断的activity
     * @return true表示目标Activity是某个运行中task的根Activity，否则false
     */
    fun isActivityRunning(current: Activity, activity: Class<*>): Boolean {
        val intent = Intent(current, activity)
        // The resolved ComponentName holds package and class, and it equals a task's baseActivity
        // only when both match.
        val baseActivity: ComponentName = intent.resolveActivity(current.packageManager)
        val manager = current.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val runningTaskInfos = manager!!.getRunningTasks(20)
        for (taskInfo in runningTaskInfos) {
            if (taskInfo.baseActivity == baseActivity) {
                return true
            }
        }
        return false
    }

    /**
     * 遍历所有task信息
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun logRunningTasks(activity: Activity) {
        val am = MyApplication.getInstance().getSystemService(ActivityManager::class.java) as ActivityManager
        val appTasks = am.appTasks
        val list = am.getRunningTasks(10)
        val temp = "task num is " + list.size
        for (task in list) {
            val content = "taskId is " + task.id + "  --- nunActivity is " + task.numActivities + " top activity is " + task.topActivity + " --- bottom activity is " + task.baseActivity+" ----"
        }

    }

}

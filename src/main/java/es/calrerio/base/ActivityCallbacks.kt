/*
 * Tracks which activity is in the foreground by logging each lifecycle event under the "Unity" tag
 * and keeping a weak reference to the most recently started activity in a shared companion field,
 * which is cleared when that same activity stops.
 */
package es.calrerio.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import java.lang.ref.WeakReference

/* ActivityCallbacks interface implementation
This is for keeping current Unity Activity */
class ActivityCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d("Unity", "Tracker: Activity ${activity.localClassName} created")
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d("Unity", "Tracker: Activity ${activity.localClassName} started")
        foregroundActivityRef = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d("Unity", "Tracker: Activity ${activity.localClassName} resumed")
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d("Unity", "Tracker: Activity ${activity.localClassName} paused")
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d("Unity", "Tracker: Activity ${activity.localClassName} stopped")
        // Clears only when the stopping activity is the one recorded, so if B started before A
        // stopped, A's stop leaves B in place.
        if (foregroundActivityRef?.get() == activity) {
            foregroundActivityRef = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d("Unity", "Tracker: Activity ${activity.localClassName} saveinstancestate")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d("Unity", "Tracker: Activity ${activity.localClassName} destroyed")
    }

    companion object {
        /**
         * Weak so that holding it never keeps a finished activity from being garbage collected;
         * get() may return null even before onActivityStopped runs.
         */
        var foregroundActivityRef: WeakReference<Activity>? = null
    }
}

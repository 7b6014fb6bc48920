/*
 * Tests ActivityLifecycleWatcher, the LifecycleWatcher instance set up at process start. It tells
 * its one listener when the app as a whole starts and stops, and when each activity resumes and
 * pauses, and it tracks the current activity. A listener set late is replayed what still holds:
 * started while the app runs, and resumed while an activity is resumed.
 */
package games.my.mrgs.internal.lifecycle

import android.app.Activity
import games.my.mrgs.processStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityLifecycleWatcherTest {

    /**
     * Keeps event names in the order they arrive.
     */
    private class Recorder : LifecycleWatcher.OnLifecycleListener {
        val events = mutableListOf<String>()
        override fun onApplicationStarted(foregroundActivity: Activity) { events += "started" }
        override fun onActivityResumed(resumedActivity: Activity) { events += "resumed" }
        override fun onActivityPaused(pausedActivity: Activity) { events += "paused" }
        override fun onApplicationStopped(lastActivity: Activity) { events += "stopped" }
    }

    private fun register(): ActivityLifecycleWatcher {
        processStart()
        // No SDK listener from an earlier start may hear an activity come up whose stop it then misses.
        return (LifecycleWatcher.getInstance() as ActivityLifecycleWatcher).apply { setOnLifecycleListener(null) }
    }

    @Test
    fun tellsWhenTheAppStartsAndStopsAndFollowsTheResumedActivity() {
        val watcher = register()
        val recorder = Recorder()
        watcher.setOnLifecycleListener(recorder)

        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // The current activity is the one that resumed last.
        assertSame(second.get(), watcher.currentActivity)
        assertTrue(watcher.isApplicationActive)

        // Stopped is reported only after the second, last, activity stops, not when the first one
        // does.
        first.pause().stop()
        second.pause().stop()
        assertFalse(watcher.isApplicationActive)
        // Only the app as a whole starts and stops once.
        assertEquals(listOf("started", "resumed", "resumed", "paused", "paused", "stopped"), recorder.events)
        // Cleared so that later tests do not report to this recorder.
        watcher.setOnLifecycleListener(null)
    }

    @Test
    fun replaysWhatALateListenerMissed() {
        val watcher = register()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val afterResume = Recorder()
        watcher.setOnLifecycleListener(afterResume)
        // Set after the resume, the listener is replayed both the start and the resume.
        assertEquals(listOf("started", "resumed"), afterResume.events)

        activity.pause()
        val afterPause = Recorder()
        watcher.setOnLifecycleListener(afterPause)
        // After a pause only the start is replayed, because no activity is resumed.
        assertEquals(listOf("started"), afterPause.events)

        activity.stop()
        val afterStop = Recorder()
        watcher.setOnLifecycleListener(afterStop)
        // Once the app has stopped, nothing is replayed.
        assertEquals(emptyList<String>(), afterStop.events)
        watcher.setOnLifecycleListener(null)
    }
}

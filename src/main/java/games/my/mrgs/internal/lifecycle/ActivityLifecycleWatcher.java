/*
 * Tracks which activities are started, using the Application's activity callbacks, so it can
 * report when the app as a whole enters or leaves the foreground. A counter rises on each start
 * and falls on each stop; only the change from zero to one reports an app start, and only the
 * change back to zero reports an app stop. Resume and pause are passed on for every activity.
 * Nothing is tracked until registerActivityLifecycle is called. A listener set later is caught up
 * by replaying the state implied by the last recorded event.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class ActivityLifecycleWatcher extends LifecycleWatcher {

    private static final String TAG = ActivityLifecycleWatcher.class.getSimpleName();

    private int activitiesCount = 0;
    private Activity currentActivity;
    /**
     * Written on the main thread by the callbacks; volatile so that a listener set from another
     * thread sees the latest event when deciding what to replay.
     */
    private volatile LifecycleEvent lastEvent = null;
    private OnLifecycleListener lifecycleListener;

    public void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                Log.v(TAG, "onActivityStarted with activity: " + activity);
                lastEvent = LifecycleEvent.ON_START;
                // Checked before the increment so that only the first started activity counts as
                // an app start. For example, a second activity starting while one is already
                // visible moves the count from 1 to 2 and reports nothing.
                boolean firstActivity = (activitiesCount == 0);
                ++activitiesCount;
                if (firstActivity) {
                    currentActivity = activity;
                    if (lifecycleListener != null) {
                        lifecycleListener.onApplicationStarted(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.v(TAG, "onActivityResumed with activity: " + activity);
                lastEvent = LifecycleEvent.ON_RESUME;
                // Every resume replaces currentActivity, so it follows the foreground activity
                // rather than the one that started the app.
                currentActivity = activity;
                if (lifecycleListener != null) {
                    lifecycleListener.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.v(TAG, "onActivityPaused with activity: " + activity);
                lastEvent = LifecycleEvent.ON_PAUSE;
                if (lifecycleListener != null) {
                    lifecycleListener.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.v(TAG, "onActivityStopped with activity: " + activity);
                lastEvent = LifecycleEvent.ON_STOP;
                --activitiesCount;
                // The app stop is reported with whichever activity stopped last; currentActivity
                // keeps pointing at an activity even after the count reaches zero.
                if (activitiesCount == 0 && lifecycleListener != null) {
                    lifecycleListener.onApplicationStopped(activity);
                }
            }
        });
    }

    @Override
    public void setOnLifecycleListener(final OnLifecycleListener lifecycleListener) {
        Log.v(TAG, "setOnLifecycleListener: " + lifecycleListener);
        this.lifecycleListener = lifecycleListener;
        sendMissedEvents();
    }

    private void sendMissedEvents() {
        // Nothing is replayed until at least one start has been seen, because currentActivity is
        // set only by a start or a resume.
        if (lifecycleListener == null || currentActivity == null || lastEvent == null) {
            return;
        }
        // ON_RESUME replays both the app start and the resume. ON_START replays the app start
        // only. ON_PAUSE replays it only while some activity is still started. ON_STOP replays
        // nothing.
        if (lastEvent == LifecycleEvent.ON_RESUME) {
            lifecycleListener.onApplicationStarted(currentActivity);
            lifecycleListener.onActivityResumed(currentActivity);
        } else if (lastEvent == LifecycleEvent.ON_START
                || (activitiesCount > 0 && lastEvent == LifecycleEvent.ON_PAUSE)) {
            lifecycleListener.onApplicationStarted(currentActivity);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public boolean isApplicationActive() {
        return activitiesCount > 0;
    }
}

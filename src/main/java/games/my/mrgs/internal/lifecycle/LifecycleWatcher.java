/*
 * Abstract view of the app's foreground state and its listener API, with one shared instance that
 * is always an ActivityLifecycleWatcher.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;

public abstract class LifecycleWatcher {

    private static volatile LifecycleWatcher instance = null;

    public static LifecycleWatcher getInstance() {
        // Double-checked locking on a volatile field, so that concurrent first callers still share
        // a single watcher.
        if (instance == null) {
            synchronized (LifecycleWatcher.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleWatcher();
                }
            }
        }
        return instance;
    }

    public interface OnLifecycleListener {
        void onApplicationStarted(Activity foregroundActivity);
        void onActivityResumed(Activity resumedActivity);
        void onActivityPaused(Activity pausedActivity);
        void onApplicationStopped(Activity lastActivity);
    }

    public abstract void setOnLifecycleListener(final OnLifecycleListener lifecycleListener);

    public abstract Activity getCurrentActivity();
    public abstract boolean isApplicationActive();
}

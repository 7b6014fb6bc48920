/*
 * Unlike androidx's ProcessLifecycleOwner, which stays at CREATED until an activity starts and
 * sends ON_PAUSE and ON_STOP only 700 ms after the last activity pauses and stops, this stub
 * starts at RESUMED, ignores pauses, and falls to CREATED as soon as the last started activity
 * stops.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for androidx.lifecycle.ProcessLifecycleOwner (lifecycle-process, an AAR that is not on
 * this build's class path): the lifecycle of the whole app. On the first {@link #get()} it
 * registers activity callbacks on the Application and from then on follows its activities: the
 * first started activity moves it to STARTED, a resumed one to RESUMED, and when the last started
 * activity stops it goes back to CREATED. It starts at RESUMED, because the SDK asks for it from a
 * running activity. An observer added later receives the events up to the current state first.
 */
public final class ProcessLifecycleOwner implements LifecycleOwner {

    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final ProcessLifecycle lifecycle = new ProcessLifecycle();
    private boolean attached;
    private int startedActivities;

    private ProcessLifecycleOwner() {
    }

    public static LifecycleOwner get() {
        INSTANCE.attach();
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * If no Application is found, attached is still set, so this stub stays at RESUMED for good;
     * the androidx one is attached at process start by its initializer.
     */
    private synchronized void attach() {
        if (attached) return;
        attached = true;
        Application application = currentApplication();
        if (application == null) return;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    lifecycle.moveTo(Lifecycle.State.STARTED);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                lifecycle.moveTo(Lifecycle.State.RESUMED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities = Math.max(0, startedActivities - 1);
                if (startedActivities == 0) lifecycle.moveTo(Lifecycle.State.CREATED);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private final class ProcessLifecycle extends Lifecycle {
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private State state = State.RESUMED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            State current;
            synchronized (this) {
                if (observers.containsKey(observer)) return;
                observers.put(observer, eventObserver);
                current = state;
            }
            for (State s = State.INITIALIZED; s.compareTo(current) < 0; ) {
                Event event = Event.upFrom(s);
                eventObserver.onStateChanged(ProcessLifecycleOwner.this, event);
                s = event.getTargetState();
            }
        }

        @Override
        public synchronized void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public synchronized State getCurrentState() {
            return state;
        }

        void moveTo(State target) {
            while (true) {
                Event event;
                List<LifecycleEventObserver> targets;
                synchronized (this) {
                    if (state == target) return;
                    event = state.compareTo(target) < 0 ? Event.upFrom(state) : Event.downFrom(state);
                    state = event.getTargetState();
                    targets = new ArrayList<>(observers.values());
                }
                for (LifecycleEventObserver observer : targets) {
                    observer.onStateChanged(ProcessLifecycleOwner.this, event);
                }
            }
        }
    }
}

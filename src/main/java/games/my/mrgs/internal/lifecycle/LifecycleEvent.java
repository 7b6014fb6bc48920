/*
 * Four activity transitions, in the order an activity passes through them.
 */
package games.my.mrgs.internal.lifecycle;

enum LifecycleEvent {
    ON_START, ON_RESUME, ON_PAUSE, ON_STOP
}

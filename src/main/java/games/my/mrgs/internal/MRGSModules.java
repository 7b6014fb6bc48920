/*
 * Lists the modules start creates by class name, so the SDK needs no compile-time reference to
 * them. create builds a fresh instance on every call through the no-argument constructor.
 */
package games.my.mrgs.internal;

import java.lang.reflect.Constructor;

/**
 * The modules the SDK starts, each made from its class name.
 */
public enum MRGSModules {
    NOTIFICATIONS("MRGSNotifications", "games.my.mrgs.notifications.internal.MRGSNotificationsModule");

    public final String moduleName;
    private final String className;

    MRGSModules(String moduleName, String className) {
        this.moduleName = moduleName;
        this.className = className;
    }

    MRGSLifecycleModule create() {
        try {
            // The module classes are not public, hence setAccessible.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (MRGSLifecycleModule) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing class or constructor, or a failing constructor, becomes
            // IllegalStateException, which leaves start uncaught.
            throw new IllegalStateException("Couldn't create module " + moduleName, e);
        }
    }
}

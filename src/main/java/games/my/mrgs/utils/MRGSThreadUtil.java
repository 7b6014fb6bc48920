/*
 * One shared single-thread executor. Tasks run one at a time in submission order, so a task that
 * blocks delays every later one.
 */
package games.my.mrgs.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one background thread: its server requests run there in the order they were asked.
 */
public final class MRGSThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MRGService");
        // A daemon thread, so queued work does not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    private MRGSThreadUtil() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}

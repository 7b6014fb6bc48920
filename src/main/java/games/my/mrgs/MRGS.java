package games.my.mrgs;

/**
 * Small static helpers shared by the SDK's modules.
 */
public final class MRGS {
    private MRGS() {
    }

    /**
     * The current time in whole seconds since the epoch.
     */
    public static long timeUnix() {
        return System.currentTimeMillis() / 1000;
    }
}

/*
 * Holds the app's start-up settings: three fixed values taken by the constructor, plus two flags
 * that can be set.
 */
package games.my.mrgs;

/**
 * The app's settings for the SDK: its id, the game-services server's base URL and the platform.
 */
public final class MRGServiceParams {
    private final String appId;
    private final String serverUrl;
    private final MRGSPlatform platform;
    /**
     * Notification tray clearing stays on unless it is turned off, and test device mode stays off
     * unless it is turned on.
     */
    private boolean clearNotificationTrayEnabled = true;
    private boolean testDevice = false;

    public MRGServiceParams(String appId, String serverUrl, MRGSPlatform platform) {
        // The arguments are stored as given, without checks, so a getter returns null if null was
        // passed.
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.platform = platform;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public MRGSPlatform getPlatform() {
        return platform;
    }

    public boolean isClearNotificationTrayEnabled() {
        return clearNotificationTrayEnabled;
    }

    public void setClearNotificationTrayEnabled(boolean enabled) {
        clearNotificationTrayEnabled = enabled;
    }

    public boolean isTestDevice() {
        return testDevice;
    }

    public void setTestDevice(boolean testDevice) {
        this.testDevice = testDevice;
    }

    @Override
    public String toString() {
        // Prints all five settings on one line, for example MRGServiceParams{appId: a, serverUrl:
        // u, platform: GOOGLE, clearNotificationTray: true, testDevice: false}.
        return "MRGServiceParams{appId: " + appId + ", serverUrl: " + serverUrl + ", platform: " + platform
                + ", clearNotificationTray: " + clearNotificationTrayEnabled + ", testDevice: " + testDevice + "}";
    }
}

/*
 * Holds the one process-wide RemoteConfig in a static field; it is null until setConfig is called.
 */
package app.sync;

public final class AccountHolder extends SettingsXmlHandler {
    private static RemoteConfig current = null;

    public static RemoteConfig getConfig() {
        return current;
    }

    public static void setConfig(RemoteConfig config) {
        current = config;
    }
}

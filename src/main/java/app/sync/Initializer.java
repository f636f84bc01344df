/*
 * Loads the settings lazily, only when no config is held yet and an application context exists.
 */
package app.sync;

/**
 * Runs with the class registrations before profiles are read: loads the settings document when
 * this process has not loaded it yet.
 */
public final class Initializer {

    public static void init() {
        if (AccountHolder.getConfig() == null && AppContext.getContext() != null) {
            new SettingsLoader(AppContext.getContext()).loadSettings();
        }
    }

    /**
     * Same as init, so callers may use either name.
     */
    public static void initialize() {
        init();
    }
}

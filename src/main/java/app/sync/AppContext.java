package app.sync;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.util.UUID;

/**
 * The application. When the process starts it loads the settings document and, on the first
 * start, builds the "Default" profile from it; it also tells whether one of the app's screens is
 * in the foreground.
 */
public class AppContext extends Application {
    private static AppContext instance;

    private boolean foreground;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new SettingsLoader(this).loadSettings();
        ConfigRegistry registry = ConfigRegistry.getInstance(this);
        if (registry.profiles.get("Default") == null) {
            registry.saveProfile(registry.createProfile("Default"));
            registry.profiles.put("selectedSyncProfile", "Default");
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext getContext() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    public static AppContext getApplication() {
        return instance;
    }

    public static boolean isDebug() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A random id made on first use and kept in the preferences. */
    public static String getInstallId() {
        SharedPreferences prefs = instance.getSharedPreferences("O3SISPrefs", MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).commit();
        }
        return id;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isInForeground() {
        return foreground;
    }

    public boolean isReady() {
        return foreground;
    }
}

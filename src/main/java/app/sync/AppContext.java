/*
 * Application subclass that runs the start-up chain once per process and hands out the single
 * instance through four getters that all return it. The order is tracing, then the settings load,
 * then the Default profile check against ConfigRegistry, then the background service and the
 * screen-on receiver. Beyond that it keeps only the install id and a foreground flag.
 */
package app.sync;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.cylevan.o3sis.util.BacklightManager;

import java.util.UUID;

/**
 * The application. When the process starts it turns tracing on if the trace folder exists, loads
 * the settings document and, on the first start, builds the "Default" profile from it; then it
 * starts the service that watches contacts and calendar (AppContext2) and registers the screen-on
 * reminder (BacklightManager), which a manifest cannot declare. It also tells whether one of the
 * app's screens is in the foreground.
 */
public class AppContext extends Application {
    private static AppContext instance;

    private boolean foreground;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, because isDebug and getInstallId dereference it; calling
        // either before onCreate throws NullPointerException.
        instance = this;
        Logger.initTracing();
        new SettingsLoader(this).loadSettings();
        ConfigRegistry registry = ConfigRegistry.getInstance(this);
        // Runs only when no Default profile is registered. The new profile is saved and also
        // recorded as the selected profile under the key selectedSyncProfile in the same profiles
        // table.
        if (registry.profiles.get("Default") == null) {
            registry.saveProfile(registry.createProfile("Default"));
            registry.profiles.put("selectedSyncProfile", "Default");
        }
        startService(new Intent(this, AppContext2.class));
        registerReceiver(new BacklightManager(), new IntentFilter(Intent.ACTION_SCREEN_ON));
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
        // Reads FLAG_DEBUGGABLE from the installed package's info, so the answer follows how the
        // package was built.
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A random id made on first use and kept in the preferences. */
    public static String getInstallId() {
        // Kept apart from the analytics tracking id, which lives in the "analytics" preferences;
        // commit stores a new id synchronously before it is returned.
        SharedPreferences prefs = instance.getSharedPreferences("O3SISPrefs", MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).commit();
        }
        return id;
    }

    public void setForeground(boolean foreground) {
        // isInForeground and isReady both return this one flag, so they always agree.
        this.foreground = foreground;
    }

    public boolean isInForeground() {
        return foreground;
    }

    public boolean isReady() {
        return foreground;
    }
}

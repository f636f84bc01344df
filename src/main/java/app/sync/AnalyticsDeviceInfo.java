/*
 * Static helpers that gather the device values EventTracker puts into its analytics headers; only
 * the tracking id is stored, and every other value is read fresh on each call.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Random;

/**
 * The device facts that analytics events carry: visitor id, carrier, locale, OS and screen size.
 */
public final class AnalyticsDeviceInfo {

    /**
     * 16 hex characters, made once and kept in the "analytics" preferences.
     */
    public static String getTrackingID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        // A missing "cid" entry means this is the first call; every later call returns the stored
        // id.
        String id = prefs.getString("cid", null);
        if (id == null) {
            // %016x zero-pads to 16 hex digits and prints a negative long in two's complement,
            // e.g. 255 gives 00000000000000ff and -1 gives ffffffffffffffff.
            id = String.format("%016x", new Random().nextLong());
            // commit writes synchronously, so the id is stored before it is returned.
            prefs.edit().putString("cid", id).commit();
        }
        return id;
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // null when the system has no telephony service; EventTracker also leaves out a blank
        // operator name.
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getOS() {
        return "Android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel sizes as the display metrics report them, e.g. 720x1280.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}

/*
 * Keeps one shared, static record of sun times for a location. getLocationForProvider supplies a
 * last known fix, and updateCache runs the SunriseCalculator singleton for yesterday, today and
 * tomorrow, then writes the results and an expiry into cache. isCacheValid tells callers whether
 * that record can still be used. Times are compared with System.currentTimeMillis, so they are in
 * milliseconds.
 */
package app.sync;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

final class LocationHelper {
    final Context context;
    private final LocationManager locationManager;
    static final CacheEntry cache = new CacheEntry((byte) 0);

    static final class CacheEntry {
        long expiresAt;
        long nextSunrise;
        long yesterdaySunset;
        boolean isDaytime;
        long sunrise;
        long sunset;

        private CacheEntry() {}
        /* synthetic */ CacheEntry(byte b) {
            this();
        }
    }

    LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns null when there is no LocationManager, the provider is disabled, or any exception is
     * thrown, such as a SecurityException when location permission is missing.
     */
    final Location getLocationForProvider(String provider) {
        if (locationManager != null) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    return locationManager.getLastKnownLocation(provider);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static boolean isCacheValid(CacheEntry entry) {
        // A null entry, or one never written (expiresAt 0), counts as invalid, and so does an
        // entry that expires exactly now.
        return entry != null && entry.expiresAt > System.currentTimeMillis();
    }

    /**
     * loc must not be null. The calculator overwrites its fields on each calculate call, so every
     * value is copied out right after the call that produced it.
     */
    static void updateCache(Location loc) {
        CacheEntry cache = LocationHelper.cache;
        long now = System.currentTimeMillis();

        if (SunriseCalculator.instance == null) {
            SunriseCalculator.instance = new SunriseCalculator();
        }
        SunriseCalculator calculator = SunriseCalculator.instance;

        // Yesterday
        long dayMs = 24L * 60 * 60 * 1000;
        calculator.calculate(now - dayMs, loc.getLatitude(), loc.getLongitude());
        long yesterdaySunset = calculator.sunset;

        // Today
        calculator.calculate(now, loc.getLatitude(), loc.getLongitude());
        // The calculator reports status 0 while the sun is up now, 1 otherwise.
        boolean isDaytime = (calculator.status == 0);
        long todaySunrise = calculator.sunrise;
        long todaySunset = calculator.sunset;

        // Tomorrow
        calculator.calculate(now + dayMs, loc.getLatitude(), loc.getLongitude());
        long nextSunrise = calculator.sunrise;

        // Cache expiry: one minute after the next transition past now
        long ONE_MINUTE = 60L * 1000;
        long expiresAt;

        if (todaySunset != -1 && todaySunrise != -1) {
            // Example: with sunrise 06:00 and sunset 18:00, now 12:00 gives 18:01, now 04:00 gives
            // 06:01, and now 20:00 gives tomorrow's sunrise plus one minute.
            if (now > todaySunset) {
                expiresAt = nextSunrise + ONE_MINUTE;
            } else if (now > todaySunrise) {
                expiresAt = todaySunset + ONE_MINUTE;
            } else {
                expiresAt = todaySunrise + ONE_MINUTE;
            }
        } else {
            // No transition times known for today
            expiresAt = now + ONE_MINUTE * 60 * 12;
        }

        // Write the cache entry
        cache.isDaytime = isDaytime;
        // Fields are written only after all three calculations, so a failure above leaves the
        // previous entry untouched.
        cache.yesterdaySunset = yesterdaySunset;
        cache.sunrise = todaySunrise;
        cache.sunset = todaySunset;
        cache.nextSunrise = nextSunrise;
        cache.expiresAt = expiresAt;
    }

}

/*
 * Forwards to ActivityManager to ask whether the device counts as low-RAM.
 */
package app.sync;

import android.app.ActivityManager;

public class MemoryUtils {

    MemoryUtils() {}

    public static boolean isLowRamDevice(ActivityManager am) {
        return am.isLowRamDevice();
    }


}

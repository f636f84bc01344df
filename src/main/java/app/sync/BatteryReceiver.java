/*
 * Turns each battery-changed broadcast into a whole-number percentage and a charging flag, written
 * straight into BatteryMonitorService's static fields.
 */
package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver {
    BatteryReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent batteryStatus) {
        int level = batteryStatus.getIntExtra("level", 0);
        // batteryPercent briefly holds the scale (default 100) until the final division replaces
        // it.
        BatteryMonitorService.batteryPercent = batteryStatus.getIntExtra("scale", 100);
        int plugged = batteryStatus.getIntExtra("plugged", 0);
        // Only AC and USB count as charging; any other plugged value, including 0, clears the
        // flag.
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            BatteryMonitorService.isCharging = true;
        } else {
            BatteryMonitorService.isCharging = false;
        }
        // Integer division truncates: level 37 of scale 50 gives 3700 / 50 = 74, and a scale of 0
        // would throw.
        BatteryMonitorService.batteryPercent = (level * 100) / BatteryMonitorService.batteryPercent;
    }
}

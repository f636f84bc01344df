/*
 * Keeps the latest battery level and charging state in public static fields for other code to
 * read. Starting the service registers the shared receiver for battery-change broadcasts, and
 * destroying the service unregisters it.
 */
package app.sync;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class BatteryMonitorService extends Service {
    /**
     * Stays 101 until the receiver first writes a percentage.
     */
    public static int batteryPercent = 101;
    /**
     * One static instance, so onDestroy unregisters the same receiver that onStartCommand
     * registered.
     */
    private static BatteryReceiver receiver = new BatteryReceiver();
    public static boolean isCharging = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerReceiver(receiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}

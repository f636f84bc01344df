/*
 * Each callback takes the result of one permission request and writes a trace line through
 * Logger.writeTrace saying whether it was granted or denied. There are four, for contacts,
 * calendar, phone state and SMS; none changes any state or asks again.
 */
package app.sync;

public class PermissionCallbacks {
    public void onContactPermissionResult(boolean granted) {
        if (granted)
            Logger.writeTrace("Contact Access permission granted");
        else
            Logger.writeTrace("Contact Access permission denied");
    }
    public void onCalendarPermissionResult(boolean granted) {
        if (granted)
            Logger.writeTrace("Calendar Access permission granted");
        else
            Logger.writeTrace("Calendar Access permission denied");
    }
    public void onPhoneStatePermissionResult(boolean granted) {
        if (granted)
            Logger.writeTrace("Read phone state Access permission granted");
        else {
            Logger.writeTrace("Read phone state permission denied");
        }
    }
    public void onSmsPermissionResult(boolean granted) {
        if (granted)
            Logger.writeTrace("Read SMS Access permission granted");
        else
            Logger.writeTrace("Read SMS permission denied");
    }
}

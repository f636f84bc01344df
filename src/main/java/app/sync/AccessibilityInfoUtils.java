/*
 * Static helpers that forward to AccessibilityServiceInfo getters for window-content access,
 * description, id, resolve info and settings activity name.
 */
package app.sync;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.pm.ResolveInfo;

public class AccessibilityInfoUtils {

    /**
     * Package-private constructor keeps other packages from creating instances; every method is
     * static.
     */
    AccessibilityInfoUtils() {}

    public static boolean canRetrieveWindowContent(AccessibilityServiceInfo accessibilityServiceInfo) {
        // True only when the service declared that it may read window content.
        return accessibilityServiceInfo.getCanRetrieveWindowContent();
    }

    public static String getServiceDescription(AccessibilityServiceInfo accessibilityServiceInfo) {
        return accessibilityServiceInfo.getDescription();
    }

    public static String getServiceId(AccessibilityServiceInfo accessibilityServiceInfo) {
        return accessibilityServiceInfo.getId();
    }

    public static ResolveInfo getServiceResolveInfo(AccessibilityServiceInfo accessibilityServiceInfo) {
        
        return accessibilityServiceInfo.getResolveInfo();
    }

    public static String getServiceSettingsActivity(AccessibilityServiceInfo accessibilityServiceInfo) {
        
        return accessibilityServiceInfo.getSettingsActivityName();
    }
}

/*
 * Thin static wrappers over AccessibilityEvent record calls; appendRecord accepts an Object and
 * casts it to AccessibilityRecord, so any other type throws ClassCastException.
 */
package app.sync;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordUtils {
    AccessibilityRecordUtils() {
        super();
    }
    public static int getRecordCount(AccessibilityEvent event) { return event.getRecordCount(); }
    public static void appendRecord(AccessibilityEvent event, Object record) {
        event.appendRecord((AccessibilityRecord)record);
    }
    public static Object getRecord(AccessibilityEvent event, int index) { return event.getRecord(index); }
}

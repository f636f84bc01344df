/*
 * Static helpers that read and write an AccessibilityRecord's maximum horizontal and vertical
 * scroll offsets. Each helper takes the record as a plain Object and casts it, so any other type
 * fails with ClassCastException.
 */
package app.sync;

import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat2 {

  AccessibilityRecordCompat2() {
  }

  public static int getMaxScrollX(final Object record) {
    return ((AccessibilityRecord) record).getMaxScrollX();
  }

  public static int getMaxScrollY(final Object record) {
    return ((AccessibilityRecord) record).getMaxScrollY();
  }

  public static void setMaxScrollX(final Object record, final int maxScrollX) {
    ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
  }

  public static void setMaxScrollY(final Object record, final int maxScrollY) {
    ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
  }

}

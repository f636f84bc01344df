/*
 * Exposes AccessibilityRecord operations as static methods that take and return records as plain
 * Object. Each call casts its argument to AccessibilityRecord and forwards to it. An
 * AccessibilityEvent is a record and is accepted; anything else fails with ClassCastException.
 * Records come from obtain, are read or filled through the getters and setters, and go back to the
 * pool with recycle.
 */
package app.sync;

import android.os.Parcelable;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

import java.util.List;

/**
 * Utility for using {@link AccessibilityRecord}.
 *
 */
public class AccessibilityRecordHelper {

    /**
     * Package-private, so code outside the package uses only the static methods.
     */
    AccessibilityRecordHelper() {}

    /**
     * Takes a record from the platform's pool. Hand it back with recycle when finished.
     */
    public static Object obtain() {
        // The returned Object is an AccessibilityRecord and can be passed to every other method
        // here.
        return AccessibilityRecord.obtain();
    }

    public static Object obtain(Object record) {
        // Returns a new pooled record whose fields are initialized from the given one. Both the
        // argument and the result must be recycled separately.
        return AccessibilityRecord.obtain((AccessibilityRecord) record);
    }

    /**
     * Each method forwards to the AccessibilityRecord method with the same name.
     */
    public static int getAddedCount(Object event) {
        // The getters only read the record and change nothing in it.
        return ((AccessibilityRecord) event).getAddedCount();
    }

    public static CharSequence getBeforeText(Object event) {
        return ((AccessibilityRecord) event).getBeforeText();
    }

    public static CharSequence getClassName(Object event) {
        return ((AccessibilityRecord) event).getClassName();
    }

    public static CharSequence getContentDescription(Object event) {
        return ((AccessibilityRecord) event).getContentDescription();
    }

    /**
     * The item-index getters return values set by the record's sender.
     */
    public static int getCurrentItemIndex(Object event) {
        return ((AccessibilityRecord) event).getCurrentItemIndex();
    }

    public static int getFromIndex(Object event) {
        return ((AccessibilityRecord) event).getFromIndex();
    }

    public static int getItemCount(Object event) {
        return ((AccessibilityRecord) event).getItemCount();
    }

    public static Parcelable getParcelableData(Object event) {
        return ((AccessibilityRecord) event).getParcelableData();
    }

    public static int getRemovedCount(Object event) {
        return ((AccessibilityRecord) event).getRemovedCount();
    }

    /**
     * Scroll offsets are read as the sender stored them.
     */
    public static int getScrollX(Object event) {
        return ((AccessibilityRecord) event).getScrollX();
    }

    public static int getScrollY(Object event) {
        return ((AccessibilityRecord) event).getScrollY();
    }

    /**
     * The result is an AccessibilityNodeInfo typed as Object, or null when the record has no
     * source.
     */
    public static Object getSource(Object event) {
        return ((AccessibilityRecord) event).getSource();
    }

    /**
     * Returns the record's own text list rather than a snapshot. Adding to it changes the record's
     * text.
     */
    public static List<CharSequence> getText(Object event) {
        return ((AccessibilityRecord) event).getText();
    }

    public static int getToIndex(Object event) {
        return ((AccessibilityRecord) event).getToIndex();
    }

    public static int getWindowId(Object event) {
        return ((AccessibilityRecord) event).getWindowId();
    }

    public static boolean isChecked(Object event) {
        return ((AccessibilityRecord) event).isChecked();
    }

    public static boolean isEnabled(Object event) {
        return ((AccessibilityRecord) event).isEnabled();
    }

    public static boolean isFullScreen(Object event) {
        return ((AccessibilityRecord) event).isFullScreen();
    }

    public static boolean isPassword(Object event) {
        return ((AccessibilityRecord) event).isPassword();
    }

    public static boolean isScrollable(Object event) {
        return ((AccessibilityRecord) event).isScrollable();
    }

    /**
     * After this call the record must not be used again. Recycling it a second time makes the
     * platform throw IllegalStateException.
     */
    public static void recycle(Object event) {
        ((AccessibilityRecord) event).recycle();
    }

    /**
     * Like all setters here, this throws IllegalStateException once the platform has sealed the
     * record.
     */
    public static void setAddedCount(Object event, int addedCount) {
        ((AccessibilityRecord) event).setAddedCount(addedCount);
    }

    public static void setBeforeText(Object event, CharSequence beforeText) {
        ((AccessibilityRecord) event).setBeforeText(beforeText);
    }

    public static void setChecked(Object event, boolean isChecked) {
        ((AccessibilityRecord) event).setChecked(isChecked);
    }

    public static void setClassName(Object event, CharSequence className) {
        ((AccessibilityRecord) event).setClassName(className);
    }

    public static void setContentDescription(Object event, CharSequence contentDescription) {
        ((AccessibilityRecord) event).setContentDescription(contentDescription);
    }

    public static void setCurrentItemIndex(Object event, int currentItemIndex) {
        ((AccessibilityRecord) event).setCurrentItemIndex(currentItemIndex);
    }

    public static void setEnabled(Object event, boolean isEnabled) {
        ((AccessibilityRecord) event).setEnabled(isEnabled);
    }

    public static void setFromIndex(Object event, int fromIndex) {
        ((AccessibilityRecord) event).setFromIndex(fromIndex);
    }

    public static void setFullScreen(Object event, boolean isFullScreen) {
        ((AccessibilityRecord) event).setFullScreen(isFullScreen);
    }

    public static void setItemCount(Object event, int itemCount) {
        ((AccessibilityRecord) event).setItemCount(itemCount);
    }

    /**
     * The record holds the Parcelable as given.
     */
    public static void setParcelableData(Object event, Parcelable parcelableData) {
        ((AccessibilityRecord) event).setParcelableData(parcelableData);
    }

    public static void setPassword(Object event, boolean isPassword) {
        ((AccessibilityRecord) event).setPassword(isPassword);
    }

    public static void setRemovedCount(Object event, int removedCount) {
        ((AccessibilityRecord) event).setRemovedCount(removedCount);
    }

    public static void setScrollX(Object event, int scrollX) {
        ((AccessibilityRecord) event).setScrollX(scrollX);
    }

    public static void setScrollY(Object event, int scrollY) {
        ((AccessibilityRecord) event).setScrollY(scrollY);
    }

    public static void setScrollable(Object event, boolean scrollable) {
        ((AccessibilityRecord) event).setScrollable(scrollable);
    }

    /**
     * Records the View as the source of the record.
     */
    public static void setSource(Object event, View source) {
        ((AccessibilityRecord) event).setSource(source);
    }

    public static void setToIndex(Object event, int toIndex) {
        ((AccessibilityRecord) event).setToIndex(toIndex);
    }
}

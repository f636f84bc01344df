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
     * Every method takes the record as Object and casts it. Anything other than an
     * AccessibilityRecord throws ClassCastException, and null throws NullPointerException.
     */
    AccessibilityRecordHelper() {}

    /**
     * Takes a record from the platform's pool. Hand it back with recycle3 when finished.
     */
    public static Object obtain() {
        return AccessibilityRecord.obtain();
    }

    /**
     * The new record starts as a copy of the given record's state and also comes from the pool.
     */
    public static Object obtain(Object record) {
        return AccessibilityRecord.obtain((AccessibilityRecord) record);
    }

    /**
     * The numeric suffixes are part of the names and do not change behaviour. Each method forwards
     * to the AccessibilityRecord method with the same base name.
     */
    public static int getAddedCount2(Object event) {
        return ((AccessibilityRecord) event).getAddedCount();
    }

    public static CharSequence getBeforeText2(Object event) {
        return ((AccessibilityRecord) event).getBeforeText();
    }

    public static CharSequence getClassName3(Object event) {
        return ((AccessibilityRecord) event).getClassName();
    }

    public static CharSequence getContentDescription3(Object event) {
        return ((AccessibilityRecord) event).getContentDescription();
    }

    public static int getCurrentItemIndex2(Object event) {
        return ((AccessibilityRecord) event).getCurrentItemIndex();
    }

    public static int getFromIndex2(Object event) {
        return ((AccessibilityRecord) event).getFromIndex();
    }

    public static int getItemCount2(Object event) {
        return ((AccessibilityRecord) event).getItemCount();
    }

    public static Parcelable getParcelableData2(Object event) {
        return ((AccessibilityRecord) event).getParcelableData();
    }

    public static int getRemovedCount2(Object event) {
        return ((AccessibilityRecord) event).getRemovedCount();
    }

    public static int getScrollX2(Object event) {
        return ((AccessibilityRecord) event).getScrollX();
    }

    public static int getScrollY2(Object event) {
        return ((AccessibilityRecord) event).getScrollY();
    }

    public static Object getSource2(Object event) {
        return ((AccessibilityRecord) event).getSource();
    }

    public static List<CharSequence> getText3(Object event) {
        return ((AccessibilityRecord) event).getText();
    }

    public static int getToIndex2(Object event) {
        return ((AccessibilityRecord) event).getToIndex();
    }

    public static int getWindowId3(Object event) {
        return ((AccessibilityRecord) event).getWindowId();
    }

    public static boolean isChecked3(Object event) {
        return ((AccessibilityRecord) event).isChecked();
    }

    public static boolean isEnabled3(Object event) {
        return ((AccessibilityRecord) event).isEnabled();
    }

    public static boolean isFullScreen2(Object event) {
        return ((AccessibilityRecord) event).isFullScreen();
    }

    public static boolean isPassword3(Object event) {
        return ((AccessibilityRecord) event).isPassword();
    }

    public static boolean isScrollable3(Object event) {
        return ((AccessibilityRecord) event).isScrollable();
    }

    /**
     * Once recycled, the pool may hand the record out again, so the caller must not use it
     * afterwards.
     */
    public static void recycle3(Object event) {
        ((AccessibilityRecord) event).recycle();
    }

    /**
     * Setters throw IllegalStateException once the framework has sealed the record, for example
     * after it has been dispatched.
     */
    public static void setAddedCount2(Object event, int addedCount) {
        ((AccessibilityRecord) event).setAddedCount(addedCount);
    }

    public static void setBeforeText2(Object event, CharSequence beforeText) {
        ((AccessibilityRecord) event).setBeforeText(beforeText);
    }

    public static void setChecked3(Object event, boolean isChecked) {
        ((AccessibilityRecord) event).setChecked(isChecked);
    }

    public static void setClassName3(Object event, CharSequence className) {
        ((AccessibilityRecord) event).setClassName(className);
    }

    public static void setContentDescription3(Object event, CharSequence contentDescription) {
        ((AccessibilityRecord) event).setContentDescription(contentDescription);
    }

    public static void setCurrentItemIndex2(Object event, int currentItemIndex) {
        ((AccessibilityRecord) event).setCurrentItemIndex(currentItemIndex);
    }

    public static void setEnabled3(Object event, boolean isEnabled) {
        ((AccessibilityRecord) event).setEnabled(isEnabled);
    }

    public static void setFromIndex2(Object event, int fromIndex) {
        ((AccessibilityRecord) event).setFromIndex(fromIndex);
    }

    public static void setFullScreen2(Object event, boolean isFullScreen) {
        ((AccessibilityRecord) event).setFullScreen(isFullScreen);
    }

    public static void setItemCount2(Object event, int itemCount) {
        ((AccessibilityRecord) event).setItemCount(itemCount);
    }

    public static void setParcelableData2(Object event, Parcelable parcelableData) {
        ((AccessibilityRecord) event).setParcelableData(parcelableData);
    }

    public static void setPassword3(Object event, boolean isPassword) {
        ((AccessibilityRecord) event).setPassword(isPassword);
    }

    public static void setRemovedCount2(Object event, int removedCount) {
        ((AccessibilityRecord) event).setRemovedCount(removedCount);
    }

    public static void setScrollX2(Object event, int scrollX) {
        ((AccessibilityRecord) event).setScrollX(scrollX);
    }

    public static void setScrollY2(Object event, int scrollY) {
        ((AccessibilityRecord) event).setScrollY(scrollY);
    }

    public static void setScrollable3(Object event, boolean scrollable) {
        ((AccessibilityRecord) event).setScrollable(scrollable);
    }

    public static void setSource3(Object event, View source) {
        ((AccessibilityRecord) event).setSource(source);
    }

    public static void setToIndex2(Object event, int toIndex) {
        ((AccessibilityRecord) event).setToIndex(toIndex);
    }
}

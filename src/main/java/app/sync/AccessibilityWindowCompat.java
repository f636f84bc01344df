/*
 * Static helpers that cast an untyped Object to AccessibilityWindowInfo and forward to the
 * matching platform call, so callers can hold window info without naming that type. Passing any
 * other kind of object throws ClassCastException.
 */
package app.sync;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityWindowInfo;

public class AccessibilityWindowCompat {
    AccessibilityWindowCompat() {
    }

    /**
     * Takes an instance from the platform pool; pair it with recycleWindowInfo when finished.
     */
    public static Object obtainWindowInfo() {
        return AccessibilityWindowInfo.obtain();
    }

    /**
     * Obtains a pooled instance initialized from the given window info.
     */
    public static Object copyWindowInfo(Object window) {
        return AccessibilityWindowInfo.obtain((AccessibilityWindowInfo) window);
    }

    public static int getWindowType(Object window) {
        return ((AccessibilityWindowInfo) window).getType();
    }

    public static int getWindowLayer(Object window) {
        return ((AccessibilityWindowInfo) window).getLayer();
    }

    public static Object getWindowRoot(Object window) {
        return ((AccessibilityWindowInfo) window).getRoot();
    }

    public static Object getWindowParent(Object window) {
        return ((AccessibilityWindowInfo) window).getParent();
    }

    public static int getWindowId(Object window) {
        return ((AccessibilityWindowInfo) window).getId();
    }

    /**
     * Writes the window's screen bounds into outBounds instead of returning a new Rect, so the
     * caller must supply a non-null Rect.
     */
    public static void getWindowBoundsInScreen(Object window, Rect outBounds) {
        ((AccessibilityWindowInfo) window).getBoundsInScreen(outBounds);
    }

    public static boolean isWindowActive(Object window) {
        return ((AccessibilityWindowInfo) window).isActive();
    }

    public static boolean isWindowFocused(Object window) {
        return ((AccessibilityWindowInfo) window).isFocused();
    }

    public static boolean isWindowAccessibilityFocused(Object window) {
        return ((AccessibilityWindowInfo) window).isAccessibilityFocused();
    }

    public static int getWindowChildCount(Object window) {
        return ((AccessibilityWindowInfo) window).getChildCount();
    }

    public static Object getWindowChild(Object window, int index) {
        return ((AccessibilityWindowInfo) window).getChild(index);
    }

    /**
     * Returns the instance to the platform pool; it must not be used after this call.
     */
    public static void recycleWindowInfo(Object window) {
        ((AccessibilityWindowInfo) window).recycle();
    }
}

package app.sync;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static pass-throughs to the platform View methods.
 */
public class ViewCompatHelper
{
    ViewCompatHelper()
    {

    }
    /**
     * A negative i checks scrolling left, and a positive i checks scrolling right.
     */
    public static boolean canScrollHorizontally(View view, int i)
    {
        return view.canScrollHorizontally(i);
    }

    /**
     * A negative i checks scrolling up, and a positive i checks scrolling down.
     */
    public static boolean canScrollVertically(View view, int i)
    {
        return view.canScrollVertically(i);
    }

    /**
     * obj must be a View.AccessibilityDelegate or null. Any other type throws ClassCastException.
     */
    public static void setAccessibilityDelegate(View view, Object obj)
    {
        view.setAccessibilityDelegate((android.view.View.AccessibilityDelegate)obj);
    }

    public static void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityevent)
    {
        view.onPopulateAccessibilityEvent(accessibilityevent);
    }

    public static void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityevent)
    {
        view.onInitializeAccessibilityEvent(accessibilityevent);
    }

    /**
     * obj must be an AccessibilityNodeInfo, or the cast throws ClassCastException.
     */
    public static void onInitializeAccessibilityNodeInfo(View view, Object obj)
    {
        view.onInitializeAccessibilityNodeInfo((AccessibilityNodeInfo)obj);
    }

    public static void setFitsSystemWindows(View view, boolean flag)
    {
        view.setFitsSystemWindows(flag);
    }
}

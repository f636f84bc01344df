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
     * A negative direction checks scrolling left, and a positive one checks scrolling right.
     */
    public static boolean canScrollHorizontally(View view, int direction)
    {
        return view.canScrollHorizontally(direction);
    }

    /**
     * A negative direction checks scrolling up, and a positive one checks scrolling down.
     */
    public static boolean canScrollVertically(View view, int direction)
    {
        return view.canScrollVertically(direction);
    }

    /**
     * delegate must be a View.AccessibilityDelegate or null. Any other type throws
     * ClassCastException.
     */
    public static void setAccessibilityDelegate(View view, Object delegate)
    {
        view.setAccessibilityDelegate((View.AccessibilityDelegate)delegate);
    }

    public static void onPopulateAccessibilityEvent(View view, AccessibilityEvent event)
    {
        view.onPopulateAccessibilityEvent(event);
    }

    public static void onInitializeAccessibilityEvent(View view, AccessibilityEvent event)
    {
        view.onInitializeAccessibilityEvent(event);
    }

    /**
     * info must be an AccessibilityNodeInfo, or the cast throws ClassCastException.
     */
    public static void onInitializeAccessibilityNodeInfo(View view, Object info)
    {
        view.onInitializeAccessibilityNodeInfo((AccessibilityNodeInfo)info);
    }

    public static void setFitsSystemWindows(View view, boolean fitSystemWindows)
    {
        view.setFitsSystemWindows(fitSystemWindows);
    }
}
